/*
 * The preference screens of the settings screen, for phones and for tablets, by resource id. Both
 * load the one settings resource: every key the settings screen looks up is in it.
 */
package com.brivitra.haiku.android;

public final class PreferenceResources {
    private PreferenceResources() {
    }

    public static final int PHONE = R.xml.preferences_settings;
    public static final int TABLET = R.xml.preferences_settings;
}
