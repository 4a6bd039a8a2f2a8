/*
 * The order screens' drawables, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

public final class OrdersDrawableIds {
    private OrdersDrawableIds() {
    }

    public static final int overrideAlertBackground = R.drawable.orders_override_alert_background;
}
