/*
 * A single color resource ID, assigned in a static block and final afterwards.
 */
package com.brivitra.clinical.worklist;

public final class WorkListColorIds {
    public static final int colorResId;

    static {
        colorResId = 2131624050;
    }
}
