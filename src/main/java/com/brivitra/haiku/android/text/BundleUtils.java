/*
 * Typed reads from a Bundle: a value that is missing or of another type reads as null.
 */
package com.brivitra.haiku.android.text;

import android.os.Bundle;

public final class BundleUtils {
    private BundleUtils() {
    }

    public static <T> T getSerializable(Bundle bundle, String key, Class<T> type) {
        Object value = bundle == null ? null : bundle.getSerializable(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
