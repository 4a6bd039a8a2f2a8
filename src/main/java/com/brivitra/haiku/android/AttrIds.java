package com.brivitra.haiku.android;

/** Theme attributes of the UI infrastructure, by resource id. */
public final class AttrIds {
    private AttrIds() {
    }

    public static final int enabled_button_text = R.attr.enabled_button_text;
}
