package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryValue;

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

/**
 * Alerts on the way to the save: an order that asks for scans, documented without them, asks why
 * the patient was not scanned (filed with SaveALT) and why the medication was not; that override
 * and its reason go with the dose to PreSaveCheck and SaveMAR; the wristband scanned at that alert
 * instead is matched (MatchPatientBarcode) and files it as scanned. On the dose's details page, a
 * scanned time changed by hand and a dose above the ordered one ask why (manual edit, wrong dose),
 * and so does a PCA dosing parameter below the ordered one when the dose is given (a loading dose that
 * the dose's updated values find not yet entered is filed as an underdose); a dose given on a
 * completed order asks why, and that override goes with the dose to PreSaveCheck.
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

    @Test
    public void aWristbandScannedAtThePatientAlertIsMatchedAndTheDoseGoesOn() throws Exception {
        Path data = GiveDoseTest.data(folder.getRoot().toPath(), "/mar/alerts");
        Files.write(data.resolve("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.MatchPatientBarcode.json"), "{\"ResultType\":\"PatientValid\"}".getBytes());
        server = new StubServer(data, 0).start();
        BarcodeReader.setContext(RuntimeEnvironment.getApplication());
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);
        Dialog patient = GiveDoseTest.waitForDialog();
        assertNotNull("the patient was not scanned", patient);

        activity.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "WB-Z1001"));
        String matched = GiveDoseTest.waitForRequest(server, "Rover.MAR.MatchPatientBarcode");
        assertTrue("the wristband is matched: " + matched, matched != null && matched.contains("WB-Z1001"));
        // the scan satisfies the alert: the medication's not-scanned alert follows
        Dialog medication = nextDialog(patient);
        String filed = GiveDoseTest.waitForRequest(server, "Rover.MAR.SaveALT");
        assertTrue("the alert is filed as scanned: " + filed, filed != null && filed.contains("BarcodeScan") && filed.contains("WB-Z1001"));
        answer(medication, "Given", "Barcode damaged");
        GiveDoseTest.openDetails(server, activity);
    }

    @Test
    public void aScannedDoseTimeChangedByHandAndADoseAboveTheOrderAskWhy() throws Exception {
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/change", "/mar/dosealerts"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);
        Admin admin = giveOnDetailsPage(activity);

        // the time, which came from the scan, moved to 10 PM by hand
        tapRow(OpenMarTest.waitForText(activity, "admin_field_date_time"));
        AlertDialog picker = (AlertDialog) GiveDoseTest.waitForDialog();
        timePicker(picker.getWindow().getDecorView()).setHour(22);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(GiveDoseTest.waitForDialog(), "Given earlier than scanned");
        assertEquals(AlertAction.Override, alertOf(admin, AlertType.ManualEdits).getAction());

        // the dose: 2 g where 1 g is ordered
        tapRow(OpenMarTest.waitForText(activity, "admin_field_dose"));
        Dialog editor = GiveDoseTest.waitForDialog();
        ((RoverEditText) editor.findViewById(MarIds.edit_text)).setText("2");
        GiveDoseTest.select(editor.findViewById(MarIds.category_spinner), "g");
        editor.findViewById(android.R.id.button1).performClick();
        answer(GiveDoseTest.waitForDialog(), "Physician order");
        AlertModel wrongDose = alertOf(admin, AlertType.WrongDose);
        assertEquals("2", wrongDose.getReason());
    }

    @Test
    public void aPcaDosingParameterBelowTheOrderAsksWhy() throws Exception {
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/pca"), 0).start();
        Admin admin = giveOnDetailsPage(GiveDoseTest.documentDueDose(server));

        // choosing Given asks the server for the dosing parameters (bolus 0.5 mg, 1-2 mg ordered)
        answer(alertOffering("Physician order"), "Physician order");
        AlertModel dosing = alertOf(admin, AlertType.WrongDose);
        assertEquals("2", dosing.getReason());
        assertTrue(dosing.getComment(), dosing.getComment().contains("Bolus dose"));
        assertNotNull(OpenMarTest.request(server, "MAR.PCA.GetUpdatedValues"));
    }

    @Test
    public void aPcaLoadingDoseBelowTheOrderIsFiledAsAnUnderdose() throws Exception {
        // a loading dose (0.5 mg, 1-2 mg ordered): the MAR had it entered in the past, the dose's updated values say it was not
        Path data = OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/pca");
        Path loadMar = data.resolve("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.LoadMAR.json");
        Path updated = data.resolve("Epic.Mobile.MAR.PCA.GetUpdatedValues.json");
        Files.writeString(loadMar, Files.readString(loadMar).replace("Bolus", "Loading")
                .replace("\"IsPatientControlledAnalgesia\": true,", "\"IsPatientControlledAnalgesia\": true, \"IsLoadingDoseEnteredInThePast\": true,"));
        Files.writeString(updated, Files.readString(updated).replace("Bolus", "Loading"));
        server = new StubServer(data, 0).start();
        Admin admin = giveOnDetailsPage(GiveDoseTest.documentDueDose(server));

        answer(alertOffering("Physician order"), "Physician order");
        String comment = alertOf(admin, AlertType.WrongDose).getComment();
        assertTrue(comment, comment.contains("UNDERDOSE_TITLE Loading dose"));
    }

    @Test
    public void aDoseValidatedADayLateIsRescheduledToItsTimeAndSaved() throws Exception {
        // the patient scanned last and the cart validated first (med-room validation), doses moved by an hour at most
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/reschedule"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);
        answer(GiveDoseTest.waitForDialog(), "Given", "Barcode damaged");
        GiveDoseTest.giveAndSubmit(server, activity);

        // validating asks for the patient's scan; the time becomes now, a day after the dose's 10:00
        Dialog patient = GiveDoseTest.waitForDialog();
        answer(patient, "Wristband unreadable");
        Dialog reschedule = GiveDoseTest.waitForDialog();
        for (int i = 0; i < 1000 && reschedule == patient; i++) {
            reschedule = GiveDoseTest.waitForDialog();
        }
        String asked = String.valueOf(((android.widget.TextView) reschedule.findViewById(AlertIds.alertTitle)).getText());
        assertTrue("the reschedule alert: " + asked, asked.contains("Doses may be moved by at most an hour."));
        reschedule.findViewById(AlertIds.primaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // back-documented at its time; the cart's button now submits
        activity.findViewById(MarIds.ACTION_BUTTON).performClick();
        String saved = GiveDoseTest.waitForRequest(server, "Rover.MAR.SaveMAR");
        assertTrue("filed at the dose's time: " + saved, saved != null && saved.contains("\"InstantAdministered\":\"2026-12-16T10:00:00\""));
    }

    @Test
    public void givingADoseOnACompletedOrderAsksWhyAndTheReasonIsFiled() throws Exception {
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/completed"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);
        Admin admin = giveOnDetailsPage(activity);

        // Given asks for a scan: first the patient's, then whether to give a dose on the completed order
        Dialog patient = GiveDoseTest.waitForDialog();
        answer(patient, "Wristband unreadable");
        answer(nextDialog(patient), "Extra dose ordered");
        assertEquals("1", alertOf(admin, AlertType.AdminOnCompleted).getReason());
        // the rest of the checks (server calls) run on: the dose is submitted from this page once they are done
        GiveDoseTest.submit(activity);
        assertNotNull(GiveDoseTest.waitForRequest(server, "Rover.MAR.SaveMAR"));
        String checked = OpenMarTest.request(server, "Rover.MAR.PreSaveCheck");
        assertTrue("the override goes with the dose to the save: " + checked, checked != null && checked.contains("\"Type\":\"AdminOnCompleted\""));
    }

    /** Waits for the documented dose in the cart, taps its details tab and picks the action Given. */
    private static Admin giveOnDetailsPage(RoverPatientActivity activity) throws InterruptedException {
        MARHostFragment host = GiveDoseTest.find(activity.getSupportFragmentManager(), MARHostFragment.class);
        Admin admin = null;
        for (int i = 0; i < 1000 && admin == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            admin = host.getSession().getCart().getAdmins().get("O1");
        }
        assertNotNull("the dose is in the cart", admin);
        GiveDoseTest.tapDetails(activity);
        ViewGroup fields = activity.findViewById(MarIds.admin_detail_container);
        GiveDoseTest.select(fields.findViewById(MarIds.category_spinner), "Given");
        return admin;
    }

    /** The alert shown after the given one (not a progress dialog in between, as while a scan is matched). */
    private static Dialog nextDialog(Dialog shown) throws InterruptedException {
        Dialog next = GiveDoseTest.waitForDialog();
        for (int i = 0; i < 1000 && (next == shown || next != null && next.findViewById(AlertIds.primaryButton) == null); i++) {
            next = GiveDoseTest.waitForDialog();
        }
        return next;
    }

    /**
     * The shown alert offering the choice: not another alert still showing, such as one that the
     * checks of the previous test's page, still running, show in this test.
     */
    private static Dialog alertOffering(String choice) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), choice) != null) {
                    return dialog;
                }
            }
        }
        return null;
    }

    private static AlertModel alertOf(Admin admin, AlertType type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (AlertModel alert : admin.getAlerts()) {
                if (alert.getType() == type) {
                    return alert;
                }
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no " + type + " alert on the dose: " + admin.getAlerts());
    }

    private static TimePicker timePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = timePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapRow(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
