/*
 * Layouts the app's screens share, by resource id.
 */
package com.brivitra.haiku.android;

public final class HaikuLayouts {
    private HaikuLayouts() {
    }

    public static final int spinnerItem = android.R.layout.simple_spinner_item;
}
