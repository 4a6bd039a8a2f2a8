/*
 * The session's store of bundles too large to pass between screens: a screen stores a bundle and
 * hands on only its key. addBundle chooses a new key, putBundle writes under the caller's key.
 * The application makes a new store for each session, so nothing outlives a logout.
 */
package com.brivitra.haiku.android.infrastructure;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BlobResourceManager {
    private final Map<String, Bundle> bundles = new HashMap<>();

    public synchronized String addBundle(Bundle bundle) {
        String key = UUID.randomUUID().toString();
        bundles.put(key, bundle);
        return key;
    }

    public synchronized void putBundle(String key, Bundle bundle) {
        bundles.put(key, bundle);
    }

    /**
     * The bundle under the key, or an empty one when nothing is stored there.
     */
    public synchronized Bundle getBundle(String key) {
        Bundle bundle = bundles.get(key);
        return bundle != null ? bundle : new Bundle();
    }

    public synchronized void removeBundle(String key) {
        bundles.remove(key);
    }
}
