package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryValue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Alerts on the way to the save: an order that asks for scans, documented without them, asks why
 * the patient was not scanned (filed with SaveALT) and why the medication was not; that override
 * and its reason go with the dose to PreSaveCheck and SaveMAR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class MarAlertsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theNotScannedAlertsTakeReasonsAndTheOverrideIsFiled() throws Exception {
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/alerts"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);

        answer(GiveDoseTest.waitForDialog(), "Wristband unreadable");
        for (int i = 0; i < 1000 && OpenMarTest.request(server, "Rover.MAR.SaveALT") == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the patient's override is filed", String.valueOf(OpenMarTest.request(server, "Rover.MAR.SaveALT")).contains("PatientNotScanned"));
        answer(GiveDoseTest.waitForDialog(), "Given", "Barcode damaged");

        String saved = GiveDoseTest.giveAndFile(server, activity);
        String checked = OpenMarTest.request(server, "Rover.MAR.PreSaveCheck");
        assertTrue("the medication's override goes to the checks: " + checked,
                checked != null && checked.contains("\"Type\":\"MedicationNotScanned\"") && checked.contains("\"Reason\":\"1\""));
        assertTrue("and is filed with the dose: " + saved, saved != null && saved.contains("\"Type\":\"MedicationNotScanned\""));
    }

    /** Picks the alert's choices (each in the spinner offering it: a reason, an action) and accepts them. */
    static void answer(Dialog alert, String... choices) {
        assertNotNull("an alert asks for a reason", alert);
        for (String choice : choices) {
            Spinner spinner = find(alert.getWindow().getDecorView(), choice);
            assertNotNull("the alert offers " + choice, spinner);
            GiveDoseTest.select(spinner, choice);
        }
        View accept = alert.findViewById(AlertIds.primaryButton);
        assertTrue("the answered alert can be accepted", accept.isEnabled());
        accept.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Spinner find(View view, String choice) {
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                Object item = spinner.getAdapter().getItem(i);
                if (item instanceof CategoryValue && choice.equals(((CategoryValue) item).getTitle())) {
                    return spinner;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = find(((ViewGroup) view).getChildAt(i), choice);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
