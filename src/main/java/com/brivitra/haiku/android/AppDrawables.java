/*
 * The shared drawables of the app's screens (menu icons, the PIN barcode, the profile circle), by
 * resource id.
 */
package com.brivitra.haiku.android;

public final class AppDrawables {
    private AppDrawables() {
    }

    public static final int barcodePin = R.drawable.barcodePin;
    public static final int changePrinter = R.drawable.changePrinter;
    public static final int ic_banner_hidden = R.drawable.ic_banner_hidden;
    public static final int ic_banner_visible = R.drawable.ic_banner_visible;
    public static final int profile_circle_background = R.drawable.profile_circle_background;
}
