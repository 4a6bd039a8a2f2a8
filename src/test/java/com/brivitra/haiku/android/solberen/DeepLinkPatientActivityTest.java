/*
 * Checks that a patient already open in DeepLinkPatientActivity stays open when a link for another
 * patient arrives. LinkActivity is a small subclass that allows deep links, keeps whatever
 * onPatientLoaded hands it, and makes finishWithMessage do nothing. The session's connection is
 * never connected here, so the test supplies the open patient by calling onPatientLoaded directly.
 */
package com.brivitra.haiku.android.solberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** While a patient is open, a link for a different patient is refused with its message and the patient stays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DeepLinkPatientActivityTest {
    public static class LinkActivity extends DeepLinkPatientActivity {
        /**
         * Null until onPatientLoaded runs; getPatient returns it unchanged.
         */
        Patient patient;
        Encounter encounter;

        @Override
        protected boolean allowsDeepLink() {
            return true;
        }

        @Override
        public Patient getPatient() {
            return patient;
        }

        @Override
        public Encounter getEncounter() {
            return encounter;
        }

        @Override
        public OpenPatientSource getOriginalOpenPatientSource() {
            // A fixed source, matching the one the test passes to onPatientLoaded.
            return OpenPatientSource.PushNotification;
        }

        /**
         * Stores exactly what it is given, which lets the test set the open patient without a
         * server round trip.
         */
        @Override
        public void onPatientLoaded(Patient patient, Encounter encounter, OpenPatientSource source) {
            this.patient = patient;
            this.encounter = encounter;
        }

        /**
         * Left empty so that a message routed here does not finish the activity. The refusal is
         * checked through the toast instead.
         */
        @Override
        public void finishWithMessage(String message) {
        }
    }

    @Test
    public void aLinkForAnotherPatientIsRefusedWithItsMessage() throws Exception {
        // Settings layered over a parent with no parent of its own, as OpenPatientTest.signIn
        // builds them, but with no session token, server info or department.
        EpicSettings settings = new EpicSettings(new EpicSettings((EpicSettings) null));
        settings.setSessionTimeout(900);
        // The connection points at localhost, and connect is never called on it in this test.
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(new Connection(new URL("http://localhost/")), settings));
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class).setData(OpenPatientUriParser.patientUri("Z100", "D1"));
        ActivityController<LinkActivity> controller = Robolectric.buildActivity(LinkActivity.class, link).setup();
        // Runs the work that setup posted before the patient is handed in.
        ShadowLooper.idleMainLooper();
        LinkActivity activity = controller.get();
        // The patient the link named, as the open-patient step hands it over.
        activity.onPatientLoaded(new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false), new Encounter("D1"), OpenPatientSource.PushNotification);

        // A second link, for patient Z200 with encounter D9, reaches the running activity as a new
        // intent.
        controller.newIntent(new Intent(link).setData(OpenPatientUriParser.patientUri("Z200", "D9")));

        // The message is formatted with the open patient's name, not with the linked patient's.
        assertEquals(activity.getString(R.string.patientMismatch, "Test, Patient"), ShadowToast.getTextOfLatestToast());
        assertEquals("Z100", activity.getPatient().getID());
        assertFalse(activity.isFinishing());
    }
}
