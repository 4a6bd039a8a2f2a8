/*
 * Drives the MAR under Robolectric against a StubServer that answers from reply files written into
 * a temporary folder. A barcode scan goes in as a scanner broadcast, and each outcome is read back
 * from the server's request log. The shared server field is set by each test and stopped in
 * tearDown. The waiting helpers poll every 5 ms, running the main looper each round, for up to
 * 1000 rounds (about 5 seconds), and return null on timeout so the assertions report the failure.
 */
package com.brivitra.clinical.mar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

/** Scans on the MAR (MatchMedicationBarcode): another patient's wristband is filed as a wrong-patient alert (SaveALT) and shown; a medication barcode matched to an order opens the order's pre-admin checks (LoadPreAdminData), also when scanned on the patient's schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class MarScanTest {
    /**
     * Reply file for the barcode match command; the first test rewrites it between scans, so one
     * running server gives two different match results.
     */
    private static final String MATCH = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.MatchMedicationBarcode.json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started by each test and stopped after it; log() and waitForRequest read its request log.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWrongPatientIsFiledAndAMedicationOpensItsOrder() throws Exception {
        Path data = folder.getRoot().toPath();
        OpenMarTest.replies(data, "/mar/open", "/mar/scan");
        server = new StubServer(data, 0).start();
        // The device's scanner service reaches the app through the application's context.
        BarcodeReader.setContext(RuntimeEnvironment.getApplication());
        RoverPatientActivity activity = OpenMarTest.openMar(server,
                new Gson().fromJson("{\"capabilities\":[\"ROVER_WRONG_PATIENT_SCANNED_ALT\"]}", ServerInfo.class));
        assertNotNull(OpenMarTest.waitForText(activity, "Cefazolin 1 g"));

        // Written before the scan, so the next MatchMedicationBarcode request is answered with a
        // PatientMismatch for WB-Z999.
        Files.write(data.resolve(MATCH), "{\"Result\":{\"Barcode\":\"WB-Z999\",\"ResultType\":\"PatientMismatch\"}}".getBytes());
        scan(activity, "WB-Z999");
        String filed = waitForRequest("Rover.MAR.SaveALT");
        // The whole request log is the failure message, so a missing SaveALT shows which commands
        // did go out.
        assertTrue(log(), filed != null && filed.contains("WrongPatientScanned") && filed.contains("WB-Z999") && filed.contains("Z1001"));
        View alert = waitForShownText(activity, "This barcode belongs to another patient.");
        assertNotNull("the wrong patient is told", alert);
        // The alert's primary button is clicked and the looper run, so the alert is gone before
        // the next reply is written and scanned.
        View ok = alert.getRootView().findViewById(com.brivitra.clinical.alerts.AlertIds.primaryButton);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Now a valid match naming order O1; the pre-admin request that follows must carry that
        // order ID.
        Files.write(data.resolve(MATCH), "{\"Result\":{\"Barcode\":\"MED-O1\",\"ResultType\":\"OrdersValid\",\"Orders\":[{\"OrderID\":\"O1\"}]}}".getBytes());
        scan(activity, "MED-O1");
        String preAdmin = waitForRequest("MAR.LoadPreAdminData");
        assertTrue(preAdmin, preAdmin != null && preAdmin.contains("O1"));
    }

    /** A medication scanned on the patient's schedule, the MAR left behind it, opens the order's pre-admin checks on the MAR. */
    @Test
    public void aMedicationScannedOnTheScheduleOpensItsOrderOnTheMar() throws Exception {
        Path data = folder.getRoot().toPath();
        // Adds the schedulescan reply set on top of the open and scan sets.
        OpenMarTest.replies(data, "/mar/open", "/mar/scan", "/mar/schedulescan");
        server = new StubServer(data, 0).start();
        BarcodeReader.setContext(RuntimeEnvironment.getApplication());
        RoverPatientActivity activity = OpenMarTest.openPage(server, new ServerInfo(), HaikuSecurityPoint.MAR, MenuEntry.MedicationAdministration, HaikuSecurityPoint.Brain);
        assertNotNull(OpenMarTest.waitForText(activity, "Cefazolin 1 g"));

        // The schedule's view model reaches the connection through the application that
        // AndroidViewModelFactory keeps from its first use; each test has an application of its own.
        java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private and static, so it needs setAccessible and a null target; the next
        // view model request then builds a new factory.
        factory.setAccessible(true);
        factory.set(null, null);
        // Opens the Brain schedule page over the MAR; waiting for GetPatientTasksAndEvents makes
        // sure the schedule has loaded before the scan.
        new NavigationEvent(new NavigationEntry(MenuEntry.Brain), false, null).dispatch(activity);
        assertNotNull(log(), waitForRequest("Brain.GetPatientTasksAndEvents"));
        scan(activity, "MED-O1");
        String preAdmin = waitForRequest("MAR.LoadPreAdminData");
        // Matches the JSON field itself rather than the bare text O1.
        assertTrue(log(), preAdmin != null && preAdmin.contains("\"OrderID\":\"O1\""));
    }

    /**
     * Each log entry holds the command name at index 0 and the request body at index 1; one line
     * per request, used as a failure message.
     */
    private String log() {
        StringBuilder text = new StringBuilder();
        for (String[] request : server.getLog()) {
            text.append(request[0]).append(' ').append(request[1]).append('\n');
        }
        return text.toString();
    }

    /**
     * Sends the scanner's intent and runs the main looper, so the receivers have handled the scan
     * before this returns.
     */
    private void scan(RoverPatientActivity activity, String barcode) throws InterruptedException {
        activity.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, barcode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the body of the first request whose command ends with the suffix, or null when none
     * arrives within about 5 seconds; each round runs the main looper so queued callbacks and
     * responses keep moving.
     */
    private String waitForRequest(String suffix) throws InterruptedException {
        String found = null;
        for (int i = 0; i < 1000 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = OpenMarTest.request(server, suffix);
        }
        return found;
    }

    /**
     * Searches the activity's window first and, only if the text is not there, the latest dialog
     * while it is showing; returns null after about 5 seconds.
     */
    static View waitForShownText(RoverPatientActivity activity, String text) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            View found = OpenMarTest.findText(activity.getWindow().getDecorView(), text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (found == null && dialog != null && dialog.isShowing()) {
                found = OpenMarTest.findText(dialog.getWindow().getDecorView(), text);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
