/*
 * The order screens' dimensions, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

/**
 * Holds R.dimen ids. Callers get the sizes from Resources, for example with getDimensionPixelSize,
 * rather than reading these ints as pixels.
 */
public final class OrdersDimenIds {
    private OrdersDimenIds() {
    }

    /**
     * The five alert values set the indent and the padding on each side of an alert;
     * alertTitlePadding applies to the title alone.
     */
    public static final int alertIndent = R.dimen.orders_alertIndent;
    public static final int alertPaddingBottom = R.dimen.orders_alertPaddingBottom;
    public static final int alertPaddingLeft = R.dimen.orders_alertPaddingLeft;
    public static final int alertPaddingRight = R.dimen.orders_alertPaddingRight;
    public static final int alertPaddingTop = R.dimen.orders_alertPaddingTop;
    public static final int alertTitlePadding = R.dimen.orders_alertTitlePadding;
    public static final int order_item_horizontal_margin = R.dimen.orders_order_item_horizontal_margin;
    public static final int order_item_vertical_margin = R.dimen.orders_order_item_vertical_margin;
    public static final int pageIndicatorHeight = R.dimen.orders_pageIndicatorHeight;
    /**
     * swipe_distance is a resource id like the rest. Read it through Resources to get the distance
     * itself.
     */
    public static final int swipe_distance = R.dimen.orders_swipe_distance;
}
