/*
 * Keeps the shared key the server hands over at login (the "SharedKey" setting), one per
 * environment address, in a private SharedPreferences file as Base64. Multi-factor answers, PINs
 * and badge barcodes are scrambled with it before they are sent.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import android.content.Context;
import android.util.Base64;

public final class KeyStorage {
    private static final String PREFERENCE_NAME = "com.brivitra.haiku.android.authentication.multifactor.KeyStorage";

    private KeyStorage() {
    }

    public static void saveKey(Context context, String address, byte[] key) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(address, key == null ? null : Base64.encodeToString(key, Base64.NO_WRAP))
                .apply();
    }

    /** The key saved for the address, or null when none was handed over. */
    public static byte[] loadKey(Context context, String address) {
        String key = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(address, null);
        return key == null ? null : Base64.decode(key, Base64.NO_WRAP);
    }
}
