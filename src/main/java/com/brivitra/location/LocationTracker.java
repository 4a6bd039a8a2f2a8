/*
 * Where the device is, from Play services' fused location provider. The shared instance
 * (getInstance) holds the one mileage-tracking session the app runs at a time: start hands the
 * screen's tracking intent to LocationService and opens the session for the signed-in user, the
 * service adds the distance between the accurate fixes it gets, and stop ends the session (the
 * distance stays readable until the next start). A screen's own tracker (new LocationTracker)
 * follows the device's location while the user has allowed it and tracking is wanted, for the
 * screen to read the latest fix.
 */
package com.brivitra.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.haiku.resources.schedule.NonPatientAdminIdentifier;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.Date;

public class LocationTracker {
    static final long INTERVAL_MILLIS = 10000;

    private static final LocationTracker INSTANCE = new LocationTracker(null);

    // The shared session.
    private boolean sessionActive;
    private Object sessionOwner;
    private String loginId = "";
    private float trackedDistance;

    // A screen's own tracking.
    private final Object screen;
    private boolean hasPermission;
    private boolean canTrack;
    private boolean mileageAllowed;
    private FusedLocationProviderClient client;
    private Location location;
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (result.getLastLocation() != null) {
                location = result.getLastLocation();
            }
        }
    };

    public LocationTracker(Object screen) {
        this.screen = screen;
    }

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    /** True while a tracking session runs (for whichever screen started it). */
    public synchronized boolean isAvailable() {
        return sessionActive;
    }

    /** True while the running session is the one of the given owner. */
    public synchronized boolean isActive(Object owner) {
        return sessionActive && (owner == null ? sessionOwner == null : owner.equals(sessionOwner));
    }

    /** The login that started the running (or last) session; empty when there was none. */
    public synchronized String getLoginId() {
        return loginId;
    }

    /** The activity the owner's running session tracks is now called so (nothing shows the title). */
    public synchronized void setActivityTitle(Object owner, String title) {
    }

    public synchronized float getTrackedDistance() {
        return trackedDistance;
    }

    public void start(Intent intent, Context context) {
        synchronized (this) {
            sessionActive = true;
            // An encounter's session is owned by that encounter, a non-patient admin's by that admin
            // entry, as the screens that start it ask (isActive with their tracker id).
            sessionOwner = intent.getBooleanExtra("isEncounter", false)
                    ? new EncounterIdentifier(intent.getStringExtra("patientId"), intent.getStringExtra("encounterDat"))
                    : new NonPatientAdminIdentifier.Builder().setDate((Date) intent.getSerializableExtra("adminDate"))
                            .setEmpId(intent.getStringExtra("adminEmpID")).setAdminUuid(intent.getStringExtra("adminUUID")).build();
            trackedDistance = 0;
            String login = intent.getStringExtra("loginId");
            loginId = login != null ? login : "";
        }
        context.startService(intent);
    }

    public void stop(Object owner, Intent intent, Context context) {
        synchronized (this) {
            if (!isActive(owner)) {
                return;
            }
            sessionActive = false;
        }
        context.startService(intent);
    }

    /** Adds the distance of one leg of the running session. */
    synchronized void addDistance(float meters) {
        if (sessionActive) {
            trackedDistance += meters;
        }
    }

    public void update(boolean hasPermission, boolean canTrack, boolean mileageAllowed) {
        this.hasPermission = hasPermission;
        this.canTrack = canTrack;
        this.mileageAllowed = mileageAllowed;
        if (isRunning() && !mayTrack()) {
            stop();
        }
    }

    private boolean mayTrack() {
        return hasPermission && (canTrack || mileageAllowed);
    }

    public boolean isRunning() {
        return client != null;
    }

    @SuppressLint("MissingPermission")
    public void start(Context context) {
        if (isRunning() || !mayTrack()) {
            return;
        }
        client = LocationServices.getFusedLocationProviderClient(context);
        try {
            client.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, INTERVAL_MILLIS).build(),
                    callback, Looper.getMainLooper());
        } catch (SecurityException e) {
            client = null;
        }
    }

    public void stop() {
        if (client != null) {
            client.removeLocationUpdates(callback);
            client = null;
        }
    }

    /** The latest fix, or null while none has come. */
    public Location getLocation() {
        return location;
    }
}
