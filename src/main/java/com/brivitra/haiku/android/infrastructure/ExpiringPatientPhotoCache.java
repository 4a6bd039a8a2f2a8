/*
 * The login's shared patient photo cache (EpicSettings.sharedObject) whose entries expire: a photo
 * or placeholder older than the lifetime reads as absent, so the screens ask for it again (a photo
 * may have changed, a download may have failed).
 */
package com.brivitra.haiku.android.infrastructure;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExpiringPatientPhotoCache extends PatientPhotoCache {
    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long LIFETIME_MILLIS = 30 * 60 * 1000L;

    /**
     * When each entry was stored, on the elapsedRealtime clock, which counts from boot and ignores
     * changes to the wall clock.
     */
    private final Map<String, Long> storedAt = new HashMap<>();

    private void dropExpired() {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Map.Entry<String, Long>> it = storedAt.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> entry = it.next();
            // An entry stored at 1,000,000 and read at 2,800,001 is 1,800,001 old and is dropped;
            // one exactly 1,800,000 old is kept.
            if (now - entry.getValue() > LIFETIME_MILLIS) {
                photos.remove(entry.getKey());
                // Removing through the iterator keeps the loop valid while the map shrinks.
                it.remove();
            }
        }
    }

    @Override
    public synchronized boolean hasPatientPhoto(String patientId) {
        // Pruning before every lookup is what makes an old entry read as absent.
        dropExpired();
        return super.hasPatientPhoto(patientId);
    }

    @Override
    public synchronized boolean hasPatientPhotoPlaceholder(String patientId) {
        dropExpired();
        return super.hasPatientPhotoPlaceholder(patientId);
    }

    @Override
    public synchronized boolean hasPatientPhotoOrPlaceholder(String patientId) {
        dropExpired();
        return super.hasPatientPhotoOrPlaceholder(patientId);
    }

    @Override
    public synchronized Bitmap getPatientPhoto(String patientId) {
        dropExpired();
        return super.getPatientPhoto(patientId);
    }

    @Override
    public synchronized void addPatientPhotoPlaceholder(String patientId) {
        dropExpired();
        // An id already present keeps its earlier time, so adding a placeholder again does not
        // extend its life.
        if (!photos.containsKey(patientId)) {
            storedAt.put(patientId, SystemClock.elapsedRealtime());
        }
        super.addPatientPhotoPlaceholder(patientId);
    }

    @Override
    public void addPatientPhoto(String patientId, Bitmap photo) {
        synchronized (this) {
            // A new photo always restarts its lifetime.
            storedAt.put(patientId, SystemClock.elapsedRealtime());
        }
        super.addPatientPhoto(patientId, photo);
    }
}
