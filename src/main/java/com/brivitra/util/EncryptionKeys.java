/*
 * Turns keys handed over as text (Base64) into key bytes.
 */
package com.brivitra.util;

import android.util.Base64;

public final class EncryptionKeys {
    private EncryptionKeys() {
    }

    public static byte[] decode(String key) {
        return Base64.decode(key, Base64.DEFAULT);
    }
}
