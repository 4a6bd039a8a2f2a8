/*
 * The order screens' layouts, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

public final class OrderLayouts {
    private OrderLayouts() {
    }

    public static final int diagnosis_item = R.layout.diagnosis_item;
    public static final int load_more_item = R.layout.load_more_item;
    public static final int dx_search_fragment = R.layout.dx_search_fragment;
    public static final int vitals_check_alert_fragment = R.layout.vitals_check_alert_fragment;
}
