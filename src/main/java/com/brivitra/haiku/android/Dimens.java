package com.brivitra.haiku.android;

/** Dimensions of the UI infrastructure, by resource id. */
public final class Dimens {
    private Dimens() {
    }

    public static final int dividerPadding = R.dimen.dividerPadding;
}
