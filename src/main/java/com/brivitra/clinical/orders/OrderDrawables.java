/*
 * The order screens' drawables, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

public final class OrderDrawables {
    private OrderDrawables() {
    }

    /** The search toolbar's back arrow (the support library's up arrow). */
    public static final int navigation_icon = R.drawable.abc_ic_ab_back_material;
}
