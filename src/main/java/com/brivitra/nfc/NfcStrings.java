/*
 * Holds the string ids of the NFC screens' permission and location prompts.
 */
package com.brivitra.nfc;

import com.brivitra.rover.R;

public final class NfcStrings {

    public static final int cancel = R.string.cancel;
    public static final int location_disabled_title = R.string.location_disabled_title;
    public static final int open_settings = R.string.open_settings;
    public static final int permission_rationale_message = R.string.permission_rationale_message;
    public static final int permission_rationale_title = R.string.permission_rationale_title;
}
