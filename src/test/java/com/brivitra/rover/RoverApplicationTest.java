/*
 * Checks that the application Robolectric builds from the manifest is a RoverApplication. It also
 * checks that this application already has a user profile and a configuration, and that
 * BarcodeReader holds it as its context, all before any activity is built.
 */
package com.brivitra.rover;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivitra.barcoding.BarcodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: the manifest's application is created and set up before any screen. */
@RunWith(RobolectricTestRunner.class)
public class RoverApplicationTest {
    @Test
    public void manifestStartsRoverApplication() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof RoverApplication);
        RoverApplication rover = (RoverApplication) application;
        assertNotNull(rover.getUserProfile());
        assertNotNull(rover.getConfiguration());
        // assertSame checks identity, so BarcodeReader must hold this very application object, not
        // an equal one.
        assertSame(rover, BarcodeReader.getContext());
    }
}
