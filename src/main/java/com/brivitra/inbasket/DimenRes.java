/*
 * Dimension resource ids of the in-basket screens.
 */
package com.brivitra.inbasket;

public final class DimenRes {
    public static final int order_name_text_size = R.dimen.ib_order_name_text_size;
    public static final int titleTextSize = R.dimen.ib_titleTextSize;

    private DimenRes() {
    }
}
