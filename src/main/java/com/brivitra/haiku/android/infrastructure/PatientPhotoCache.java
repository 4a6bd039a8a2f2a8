/*
 * Patient photos by patient id, shared by the screens of a login. An id may hold a placeholder
 * instead of a photo: the photo has been asked for and not yet arrived. Observers are told each
 * time a photo is stored.
 */
package com.brivitra.haiku.android.infrastructure;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientPhotoCache {

    public interface Observer {
        void onPhotoCacheChanged(PatientPhotoCache photoCache, String patientId, Bitmap bitmap);
    }

    /** A stored id maps to its photo, or to null while only its placeholder is there. */
    protected final Map<String, Bitmap> photos = new HashMap<>();
    private final List<Observer> observers = new ArrayList<>();

    public synchronized boolean hasPatientPhoto(String patientId) {
        return photos.get(patientId) != null;
    }

    public synchronized boolean hasPatientPhotoPlaceholder(String patientId) {
        return photos.containsKey(patientId) && photos.get(patientId) == null;
    }

    public synchronized boolean hasPatientPhotoOrPlaceholder(String patientId) {
        return photos.containsKey(patientId);
    }

    public synchronized Bitmap getPatientPhoto(String patientId) {
        return photos.get(patientId);
    }

    public synchronized void addPatientPhotoPlaceholder(String patientId) {
        if (!photos.containsKey(patientId)) {
            photos.put(patientId, null);
        }
    }

    public void addPatientPhoto(String patientId, Bitmap photo) {
        List<Observer> toTell;
        synchronized (this) {
            photos.put(patientId, photo);
            toTell = new ArrayList<>(observers);
        }
        for (Observer observer : toTell) {
            observer.onPhotoCacheChanged(this, patientId, photo);
        }
    }

    public synchronized void registerObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(Observer observer) {
        observers.remove(observer);
    }
}
