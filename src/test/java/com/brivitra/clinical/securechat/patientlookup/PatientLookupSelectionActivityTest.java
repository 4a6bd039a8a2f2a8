/*
 * Drives the lookup screen end to end against a stub server whose data folder is a temporary
 * directory holding one canned lookup reply. The test signs in, builds the screen from its own
 * intent, enters a code in two pieces, then runs the main looper until a started activity is
 * queued. It checks the request body the server logged and the launch link built from the reply.
 * It then sends the same leave request twice, answering the confirmation first with the negative
 * button and then with the positive one.
 */
package com.brivitra.clinical.securechat.patientlookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

/**
 * The chat's patient lookup (nothing in the program opens it; the test starts it): typed codes
 * look the patient up (PatientLookup) and open the found patient; leaving the screen asks first,
 * and only a confirmation goes on and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientLookupSelectionActivityTest {
    @Test
    public void typedCodesOpenTheFoundPatientAndLeavingAsksFirst() throws Exception {
        Path data = Files.createTempDirectory("chatlookup");
        // The reply file is named after the lookup command, so the stub server answers the lookup
        // with it; its patient ID and encounter are the two values the launch link below is
        // expected to contain.
        Files.write(data.resolve("Epic.Mobile.PatientManager.PatientLookup.json"),
                "{\"Patient\":{\"ID\":\"Z1001\",\"Name\":\"Able, Ann\"},\"EncounterDAT\":\"E2001\"}".getBytes());
        // start() returns the server itself, so it is built and started in one expression; the
        // finally block below owns stopping it.
        StubServer server = new StubServer(data, 0).start();
        try {
            // Signs in against this stub before the screen exists, so the lookup request is sent
            // to it and shows up in its log.
            OpenPatientTest.signIn(server);
            PatientLookupSelectionActivity lookup = Robolectric.buildActivity(PatientLookupSelectionActivity.class,
                    PatientLookupSelectionActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            // The two pieces join to Z1001, the same value the logged request sends as its
            // barcode, so the screen concatenates the entered codes before looking them up.
            lookup.onCodesEntered("Z10", "01");
            // Polls up to 400 times with 5 ms sleeps (about two seconds), running queued
            // main-looper work each round, because the reply arrives asynchronously; it stops as
            // soon as the screen has started an activity.
            for (int i = 0; i < 400 && shadowOf(lookup).peekNextStartedActivity() == null; i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The lookup is the last logged request, and index 1 of a log entry is its body.
            assertEquals("{\"Barcode\":\"Z1001\"}", server.getLog().get(server.getLog().size() - 1)[1]);
            // The query string is cut off before comparing, so only the patient and visit path is
            // checked.
            assertEquals("com.brivitra.rover://launch/patient/Z1001/visit/E2001",
                    shadowOf(lookup).getNextStartedActivity().getData().toString().replaceAll("\\?.*", ""));

            // A request to switch applications stands for leaving the screen.
            NavigationEvent leave = new NavigationEvent(new NavigationEntry(MenuEntry.MenuEntryKind.ApplicationSwitchOnline), false, null);
            // True means the screen took the request over, here by showing a confirmation instead
            // of navigating.
            assertTrue(lookup.onNavigationChangeRequested(leave));
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs the click's posted work so any close would already have happened before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            // Declining keeps the screen open.
            assertFalse(lookup.isFinishing());
            // The same request asks again, so the prompt comes up on every attempt, not only the
            // first.
            assertTrue(lookup.onNavigationChangeRequested(leave));
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the confirmation finishes the screen.
            assertTrue(lookup.isFinishing());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
