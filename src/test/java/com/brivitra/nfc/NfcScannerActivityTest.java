/*
 * Robolectric tests for NFC tags reaching an open patient workspace through NfcScannerActivity.
 * forwarded pauses the workspace, runs the scanner with an NDEF intent, and takes the activity
 * intent the scanner started. It then delivers that intent back to the workspace with newIntent.
 * One test waits for the workspace's NFC reader to load the paired tags from the stub server, then
 * checks that an assigned tag is queued and shows the admin-time page, and that an unknown tag is
 * refused. The other opens through a link while the patient is still opening and checks no session
 * is made.
 */
package com.brivitra.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.admininfo.AdminInfoIds;
import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.util.AccessLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.Collections;

import stubs.server.StubServer;

/** A tag scanned while a patient is open reaches the patient's workspace, which queues a tag assigned to the patient (tag list from the server) for the admin-time page and refuses any other tag; a tag scanned while the patient is still opening is left alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class NfcScannerActivityTest {

    /**
     * One NDEF message built by NfcUtils with the uuid under the "uuid" label, as the scanner
     * activity would receive it from the system.
     */
    private static Intent scan(String uuid) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{NfcUtils.createUuidMessage("uuid", uuid)});
    }

    /** The tag as the scanner screen hands it to the workspace in front. */
    private static Intent forwarded(ActivityController<RoverPatientActivity> workspace, String uuid) {
        // Paused first, as the workspace would be with the scanner screen on top.
        workspace.pause();
        // The scanner is run from setup through pause and stop, so whatever it starts is recorded
        // before its result is read.
        Robolectric.buildActivity(NfcScannerActivity.class, scan(uuid)).setup().pause().stop();
        // The next started activity is the scanner's hand-off to the workspace.
        Intent intent = shadowOf(workspace.get()).getNextStartedActivity();
        // Handed to the existing workspace as a new intent, as when it is brought back to the
        // front.
        workspace.newIntent(intent);
        // Returned so callers can check where the scanner sent the tag.
        return intent;
    }

    @After
    public void restorePages() {
        // Undoes the page registration made in each test, so later tests see the normal pages.
        PatientHolderActivityTest.restorePages();
    }

    @Test
    public void anAssignedTagIsQueuedForTheAdminTimePageAndAnotherIsRefused() throws Exception {
        // Canned replies come from src/test/resources/nfc, including the paired tags and the visit
        // shown later.
        StubServer server = new StubServer(Paths.get("src/test/resources/nfc"), 0).start();
        // The "mar" page is registered as a plain Fragment.
        PatientHolderActivityTest.register("mar", Fragment.class);
        // Enables TimeLog access for the signed-in user.
        OpenPatientTest.signIn(server).setAccessibility(HaikuSecurityPoint.TimeLog, AccessLevel.Enabled);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", new Patient("45 y", "Z100", "1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false))
                .putExtra("Encounter", new Encounter("D1"));
        // Opens the workspace directly with the patient and encounter extras.
        ActivityController<RoverPatientActivity> workspace = Robolectric.buildActivity(RoverPatientActivity.class, open).setup();
        // Waits until the NFC reader has the paired tags, so scans can be checked against them.
        for (int i = 0; i < 1000 && !workspace.get().getNfcReader().isLoaded(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Keeps the last GetPairedTags request body in the log.
        String pairedTags = null;
        for (String[] request : server.getLog()) {
            if (request[0].equals("Epic.Mobile.Nfc.GetPairedTags")) pairedTags = request[1];
        }
        // The request names the patient's ID "Z100" as EncounterID.
        assertTrue(pairedTags.contains("\"EncounterID\":\"Z100\""));

        // tag-1 is one of the tags the server lists as paired with this patient.
        Intent intent = forwarded(workspace, "tag-1");
        // The scanner sends the tag to the patient workspace.
        assertEquals(RoverPatientActivity.class.getName(), intent.getComponent().getClassName());
        // The workspace queued it as its only scan tag.
        assertEquals(Collections.singletonList("tag-1"), workspace.get().getNfcSession().getScanTags());

        // Back in front, the workspace has taken the queued scan to the admin-time page, which shows the server's visit.
        workspace.resume();
        // Runs the page change the resumed workspace posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The queued scan brought up the AdminInfo page.
        assertEquals(MenuEntry.AdminInfo, workspace.get().getDisplayedPage().getMenuEntry());
        TextView comments = workspace.get().findViewById(AdminInfoIds.commentsText);
        // The comment text is filled when the visit reply arrives, so it is polled until it is no
        // longer empty.
        for (int i = 0; i < 1000 && comments.getText().length() == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The text is the visit comment from the stub server's reply.
        assertEquals("Visit comment from the server", comments.getText().toString());
        // tag-9 is not among the server's paired tags.
        forwarded(workspace, "tag-9");
        // The unknown tag is not queued.
        assertFalse(workspace.get().getNfcSession().getScanTags().contains("tag-9"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog holds the tag-not-assigned message.
        assertEquals(workspace.get().getString(ComponentStrings.nfcTagNotAssigned), ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        // Stopped only after every assertion has passed.
        server.stop();
    }

    @Test
    public void aTagScannedWhileThePatientIsStillOpeningIsLeftAlone() throws Exception {
        // The server asks to break the glass, so the workspace waits without a patient.
        StubServer server = new StubServer(Paths.get("src/test/resources/openpatient"), 0).start();
        // Same page registration and sign-in as the first test.
        PatientHolderActivityTest.register("mar", Fragment.class);
        OpenPatientTest.signIn(server).setAccessibility(HaikuSecurityPoint.TimeLog, AccessLevel.Enabled);
        // Opens through a link with patient Z100, encounter D1 and the Barcoding source, not
        // through patient extras.
        Intent link = OpenPatientUriParser.resolveIntent(RuntimeEnvironment.getApplication(),
                OpenPatientUriParser.buildUri(null, "Z100", "D1", OpenPatientSource.Barcoding, null));
        // The server's reply to this open asks to break the glass, so the workspace stays without
        // a patient.
        ActivityController<RoverPatientActivity> workspace = Robolectric.buildActivity(RoverPatientActivity.class, link).setup();

        // A scan while the patient is still opening.
        forwarded(workspace, "tag-1");
        server.stop();

        // No patient has been set.
        assertNull(workspace.get().getPatient());
        // No NFC session exists, so the tag was not queued.
        assertNull(workspace.get().getNfcSession());
    }
}
