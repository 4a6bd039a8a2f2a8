/*
 * Animations of the orders screens: the diagnosis association's content slides out as its pager
 * slides in.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

public final class OrdersAnimIds {
    private OrdersAnimIds() {
    }

    public static final int contentExit = R.anim.exitAnimation;
    public static final int pagerEnter = R.anim.enterAnimation;
    public static final int enter = R.anim.enterAnimation;
    public static final int exit = R.anim.exitAnimation;
}
