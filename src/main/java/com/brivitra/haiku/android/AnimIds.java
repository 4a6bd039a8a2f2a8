package com.brivitra.haiku.android;

/** Animations of the UI infrastructure, by resource id. */
public final class AnimIds {
    private AnimIds() {
    }

    public static final int hidetobottom = R.anim.hidetobottom;
    public static final int showfrombottom = R.anim.showfrombottom;
}
