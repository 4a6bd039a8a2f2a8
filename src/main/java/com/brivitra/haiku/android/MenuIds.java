package com.brivitra.haiku.android;

/** Menus of the UI infrastructure, by resource id. */
public final class MenuIds {
    private MenuIds() {
    }

    public static final int preview_images = R.menu.preview_images;
}
