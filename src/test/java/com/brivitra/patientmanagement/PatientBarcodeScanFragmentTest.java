/*
 * One Robolectric test of the home patient list on UserDrawerActivity. A barcode broadcast is
 * looked up through a stub server reply file. First the reply names a patient and the list starts
 * the patient's open-patient link; then an empty reply makes it show the patient-not-found dialog.
 * Both waits poll the main looper because each answer comes from a server call.
 */
package com.brivitra.patientmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.rover.user.UserDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import app.resource.ids.AppStrings;
import stubs.server.StubServer;

/** On the home patient list a scanned wristband is looked up on the server (PatientLookup) and the patient's link is opened; a wristband that names no patient is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PatientBarcodeScanFragmentTest {
    /**
     * A single test, because the second scan is made after the first link is opened.
     */
    @Test
    public void theHomeListOpensAScannedWristbandsPatientAndTellsOfAnUnknownOne() throws Exception {
        // A new temp directory holds only the PatientLookup reply, written under its command name.
        Path dir = Files.createTempDirectory("home");
        Path lookup = dir.resolve(com.brivitra.patientmanagement.patientlist.PatientLookup.COMMAND_NAME + ".json");
        // The reply names patient P7 with encounter E70.
        Files.write(lookup, "{\"Patient\":{\"ID\":\"P7\",\"DAT\":\"\",\"Name\":\"Able, Ann\"},\"EncounterDAT\":\"E70\"}".getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(dir, 0).start();
        // Signs in against this stub server.
        OpenPatientTest.signIn(server);
        Application app = RuntimeEnvironment.getApplication();
        // The barcode reader is given the application context before the home screen is built.
        BarcodeReader.setContext(app);
        // setup() takes the home screen through create, start and resume before the scan.
        ActivityController<UserDrawerActivity> home = Robolectric.buildActivity(UserDrawerActivity.class).setup();

        // A scanner broadcast carrying the wristband code "WB-0007".
        app.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "WB-0007"));
        Intent opened = null;
        // Polls up to 1000 rounds of 5 ms for the activity the lookup's answer starts.
        for (int i = 0; i < 1000 && opened == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(home.get()).getNextStartedActivity();
        }
        // The link opens patient P7.
        assertEquals("P7", OpenPatientUriParser.getPatientId(opened.getData()));
        // The second of the parsed IDs is the encounter, E70.
        assertEquals("E70", OpenPatientUriParser.parsePatientIds(opened.getData()).second);
        // The link records that the patient came from barcoding.
        assertEquals(OpenPatientSource.Barcoding, OpenPatientUriParser.parseOpenPatientSource(opened.getData(), null));
        // The last logged request carried the scanned wristband code.
        assertTrue(server.getLog().get(server.getLog().size() - 1)[1].contains("WB-0007"));

        // Back on the list, a wristband that names no patient is told.
        Files.write(lookup, "{}".getBytes(StandardCharsets.UTF_8));
        // Brings the list back to the front after the link was opened.
        home.pause().resume();
        // A second wristband, "WB-0008", now gets the empty reply.
        app.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "WB-0008"));
        String told = null;
        // Searches every shown dialog on each round, because other dialogs may be present.
        for (int i = 0; i < 1000 && told == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView message = shown.findViewById(android.R.id.message);
                // Only a dialog whose message equals the patient-not-found string counts; a dialog
                // without a message view is skipped.
                if (message != null && app.getString(AppStrings.patient_not_found).contentEquals(message.getText())) {
                    told = message.getText().toString();
                }
            }
        }
        // Stopped before the final assertion, so the server is shut down even if it fails.
        server.stop();
        // told stays null when no such dialog appeared within the rounds.
        assertEquals(app.getString(AppStrings.patient_not_found), told);
    }
}
