package com.brivitra.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import com.brivitra.haiku.resources.schedule.NonPatientAdminIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** A mileage session adds the distance between the fixes within its accuracy threshold, for the user who started it, and the session is its owner's. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private static Location fix(double latitude, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(10);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void aSessionAddsTheDistanceOfAccurateFixesOnly() {
        Application context = RuntimeEnvironment.getApplication();
        // Play services reads the app's version from the manifest once per run; reading it here,
        // on the main thread, keeps its background check from reading it during a reset.
        com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        LocationTracker tracker = LocationTracker.getInstance();
        // A non-patient admin's session, owned by its entry
        Date day = new Date(0);
        Intent start = new Intent(context, LocationService.class).setAction("start").putExtra("isEncounter", false)
                .putExtra("adminUUID", "A1").putExtra("adminDate", day).putExtra("adminEmpID", "E1")
                .putExtra("loginId", "L1").putExtra("accuracyThreshold", "50");
        NonPatientAdminIdentifier admin = new NonPatientAdminIdentifier.Builder().setDate(day).setEmpId("E1").setAdminUuid("A1").build();
        tracker.start(start, context);
        LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();

        service.onLocation(fix(50.0, 10));
        service.onLocation(fix(50.5, 500));
        service.onLocation(fix(50.01, 10));

        assertTrue(tracker.isAvailable());
        assertTrue(tracker.isActive(admin));
        assertEquals("L1", tracker.getLoginId());
        assertEquals(fix(50.0, 10).distanceTo(fix(50.01, 10)), tracker.getTrackedDistance(), 1f);

        tracker.stop(admin, new Intent(context, LocationService.class).setAction("stop"), context);
        service.onLocation(fix(50.02, 10));
        assertFalse(tracker.isAvailable());
        assertEquals(fix(50.0, 10).distanceTo(fix(50.01, 10)), tracker.getTrackedDistance(), 1f);
    }
}
