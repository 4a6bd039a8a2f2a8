/*
 * The barcode matcher in the patient workspace: a patient wristband the server matches records
 * the patient scan; a medication barcode of another patient is still reported, and in the Brain
 * files a wrong-patient alert for the open patient; a read-only server aborts before anything is
 * sent.
 */
package com.brivitra.clinical.components.barcoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.model.AltSource;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class BarcodeMatcherTest {
    /**
     * Started in open and stopped in tearDown; its log records each request the code under test
     * sends, and the tests read that log by index.
     */
    private StubServer server;
    private RoverPatientActivity activity;
    /**
     * Shared by both callbacks of caller: each match or abort appends one line, so the list order
     * is the order of the matcher's reports, and waitFor counts its size.
     */
    private final List<String> reports = new ArrayList<>();

    /**
     * Hands the matcher the activity built in open and that activity's connection, so open must
     * run before any scan.
     */
    private final BarcodeMatchingCaller caller = new BarcodeMatchingCaller() {
        public HaikuActivity getCallerActivity() { return activity; }
        public Connection getCallingConnection() { return activity.getEpicConnection(); }
        public void barcodeMatched(BarcodeScanningDelegateReturnCode code, ScanResultType type, ScanResult result) {
            // Builds lines such as "Success PatientValid" when the result is null, or "Success
            // PatientMismatch X9" when the result carries barcode X9.
            reports.add(code + " " + type + (result != null ? " " + result.getBarcode() : ""));
        }
        public void barcodeMatchAbortedWithTitle(String title, String message) { reports.add("aborted " + title); }
    };

    @After
    public void tearDown() {
        server.stop();
        // Undoes the page registration made in open, so the next test starts from the original
        // pages.
        PatientHolderActivityTest.restorePages();
    }

    @Test
    public void scansAreMatchedAndAWrongPatientIsFiled() throws Exception {
        open("{\"capabilities\":[\"ROVER_FILE_ALT_ECF\"]}");
        MARSession session = new MARSession(activity.getEpicSettings());

        // The expected line has no barcode suffix, so this passes only when the patient-scan
        // report comes with a null result.
        new BarcodeMatcher(caller, BarcodeScanContext.MAR, session, activity).scanPatientBarcode("WB-Z100", true);
        waitFor(1);
        assertEquals("Success PatientValid", reports.get(0));
        assertTrue(session.getPatientScanManager().getLastScanMatchedPatient());

        // This second matcher reuses the session that recorded the wristband match above.
        new BarcodeMatcher(caller, BarcodeScanContext.Brain, AltSource.Brain, session, activity).scanBarcode("X9", BarcodeMatchingType.ALL);
        waitFor(2);
        assertEquals("Success PatientMismatch X9", reports.get(1));
        // The mismatch report can reach the caller before the alert request is logged, so the log
        // is polled for a third entry, up to 400 waits of 5 ms, about two seconds.
        for (int i = 0; i < 400 && server.getLog().size() < 3; i++) {
            Thread.sleep(5);
        }
        String[] alert = server.getLog().get(2);
        assertEquals("Epic.Mobile.MAR.SaveAltECF", alert[0]);
        // The body must hold the patient id and encounter id given to the activity in open, the
        // scanned barcode and the wrong-patient marker; the body itself is the failure message.
        assertTrue(alert[1], alert[1].contains("\"Z100\"") && alert[1].contains("\"D1\"") && alert[1].contains("\"X9\"") && alert[1].contains("WrongPatientScanned"));
    }

    @Test
    public void aReadOnlyServerAbortsTheScan() throws Exception {
        open("{\"readOnly\":true}");
        new BarcodeMatcher(caller, BarcodeScanContext.PatientWorkList, new MARSession(activity.getEpicSettings()), activity).scanPatientBarcode("WB-Z100", true);
        // No waitFor comes first, so the abort must be reported during the scanPatientBarcode
        // call, and the empty log shows no request was sent.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).startsWith("aborted "));
        assertTrue(server.getLog().isEmpty());
    }

    private void open(String serverInfo) throws Exception {
        server = new StubServer(Paths.get(getClass().getResource("/marmodel/barcode").toURI()), 0).start();
        EpicSettings settings = new EpicSettings(new EpicSettings((EpicSettings) null));
        settings.setSessionToken("session");
        settings.setSessionTimeout(900);
        // The JSON text chosen by each test becomes the server info, giving either the capability
        // list or the read-only flag.
        settings.setServerInfo(new Gson().fromJson(serverInfo, ServerInfo.class));
        Connection connection = new Connection(new URL(server.getUrl()));
        // Installs the connection and settings as the application context before connecting and
        // before the activity is created.
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        connection.connect(settings);
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);
        PatientHolderActivityTest.register("mar", RoverPatientActivityPage.class);
        // Patient id Z100 and encounter D1 are the values the alert body in the first test is
        // checked against.
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        // Runs the main-thread work queued while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(int count) throws InterruptedException {
        // Sleeps and drains the main looper until count reports exist or 1000 rounds, about five
        // seconds, pass; it does not fail itself, so a timeout shows up in the get or assertEquals
        // that follows.
        for (int i = 0; i < 1000 && reports.size() < count; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Registered under the key "mar" in open, and that registration is undone in tearDown.
     */
    public static class RoverPatientActivityPage extends androidx.fragment.app.Fragment {
    }
}
