/*
 * Turns key bytes into text (Base64) to hand them over; EncryptionKeys.decode reads them back.
 */
package com.brivitra.util;

import android.util.Base64;

public final class KeyEncoding {
    private KeyEncoding() {
    }

    public static String encode(byte[] key) {
        return Base64.encodeToString(key, Base64.DEFAULT);
    }
}
