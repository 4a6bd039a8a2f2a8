/*
 * The order screens' theme attributes, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

public final class OrderAttrs {
    private OrderAttrs() {
    }

    public static final int diagnosisItemStyle = R.attr.diagnosisItemStyle;
    public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
}
