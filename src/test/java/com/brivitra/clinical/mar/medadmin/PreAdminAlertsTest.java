/*
 * Robolectric tests that drive the MAR against a StubServer serving canned replies from a
 * temporary folder, then check three things: the dialogs shown, the requests the server logged,
 * and what lands in the session cart under order key "O1". Nothing runs by itself under
 * Robolectric, so each helper waits by polling. On each pass it sleeps 5 ms and idles the main
 * looper, for at most 1000 passes (about 5 seconds). Each test must assign server itself or
 * through scanMixture, because tearDown stops it.
 */
package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.mar.mixture.MixtureComponentFragment;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.ValidationStep;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The pre-admin checks' pharmacy alerts: an order whose ordered dose is critical shows the critical
 * dose alert (its answer filed with SaveOverrideInformation), a dose over a cumulative limit the
 * cumulative dose alert (an override rides on the admin, a cancel is filed with SaveALT), new
 * interactions the overridable interactions report (Submit asks the override's reason), a
 * discontinued order asks whether to go on, an extra dose of a scheduled order is off schedule (and
 * taken out of the cart again, RemoveAdmins), a scanned mixture has its components confirmed first
 * (a scanned component taken out asks why, the ingredient alert).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PreAdminAlertsTest {
    /**
     * A fresh folder per test holds that test's reply files, so reply sets never leak between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned by each test before any step that can fail, since tearDown calls stop on it without
     * a null check.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void criticalDoseCumulativeDoseAndInteractionsAreAnsweredAndFiled() throws Exception {
        // Beyond the open and give sets every test here uses, the last reply set named decides
        // which alerts this test meets.
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/prealerts"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);

        // Cancelled: filed as such, and the dose goes no further.
        Dialog critical = GiveDoseTest.waitForDialog();
        assertNotNull("the critical dose alert shows", critical);
        // The single-dose bar marks this dialog as the critical dose alert rather than another
        // alert.
        assertNotNull(critical.findViewById(AlertIds.singleDoseBar));
        critical.findViewById(AlertIds.secondaryButton).performClick();
        // Results come in log order, so index 0 is the first filed answer and later calls see
        // earlier answers again at lower indexes.
        List<String> answers = waitForRequests("Interactions.SaveOverrideInformation", 1);
        assertTrue(answers.get(0), answers.get(0).contains("\"Status\":\"Canceled\"") && answers.get(0).contains("\"FromPreAdmin\":true"));
        View document = waitForDocumentButton(activity);
        // With no LoadPreAdminData request, the cancel stopped the flow before the dose's data was
        // loaded.
        assertNull("no dose documented", OpenMarTest.request(server, "MAR.LoadPreAdminData"));

        // Back on the medication home, documented again: each alert overridden with its reason.
        document.performClick();
        // The critical dose alert shows again and is now overridden; the filed Reason is "1", not
        // the text of the picked answer.
        MarAlertsTest.answer(GiveDoseTest.waitForDialog(), "Benefit outweighs risk");
        answers = waitForRequests("Interactions.SaveOverrideInformation", 2);
        assertTrue(answers.get(1), answers.get(1).contains("\"Status\":\"Overridden\"") && answers.get(1).contains("\"Reason\":\"1\""));

        // This answers the cumulative dose alert, which files nothing now; its override is checked
        // on the cart's admin below.
        MarAlertsTest.answer(GiveDoseTest.waitForDialog(), "Ordered by the physician");

        Dialog interactions = GiveDoseTest.waitForDialog();
        View submit = interactions.findViewById(MarIds.submit_button);
        // Submit stays disabled until the interactions report has loaded, so the loop waits on it
        // the same way the other helpers wait.
        for (int i = 0; i < 1000 && !submit.isEnabled(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the report loaded lets the interactions be overridden", submit.isEnabled());
        submit.performClick();
        MarAlertsTest.answer(GiveDoseTest.waitForDialog(), "Benefit outweighs risk");
        answers = waitForRequests("Interactions.SaveOverrideInformation", 3);
        // Unlike the critical dose answer, the interactions override is filed with FromPreAdmin
        // false.
        assertTrue(answers.get(2), answers.get(2).contains("\"Status\":\"Overridden\"") && answers.get(2).contains("\"FromPreAdmin\":false"));

        Admin admin = waitForCart(activity);
        assertNotNull("the dose is in the cart", admin);
        // Picks the first CumulativeDose alert on the admin, or null when there is none.
        AlertModel cumulative = admin.getAlerts().stream().filter(a -> a.getType() == AlertType.CumulativeDose).findFirst().orElse(null);
        assertNotNull("the cumulative dose override goes with the dose", cumulative);
        assertEquals(AlertAction.Override, cumulative.getAction());
        assertEquals("1", cumulative.getReason());
        // A77 is the alert id the reply set gives, the same id checked when a cancel is filed in
        // the next test.
        assertEquals("A77", cumulative.getAltID());
    }

    @Test
    public void aCancelledCumulativeDoseAlertIsFiled() throws Exception {
        // With the /mar/cumulative set added, the cumulative dose alert is the first dialog shown.
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/prealerts", "/mar/cumulative"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);

        Dialog cumulative = GiveDoseTest.waitForDialog();
        assertNotNull("the cumulative dose alert shows", cumulative);
        cumulative.findViewById(AlertIds.secondaryButton).performClick();
        // Cancelling this alert files it through SaveALT with its type, action and id, instead of
        // carrying it on an admin.
        String filed = waitForRequests("MAR.SaveALT", 1).get(0);
        assertTrue(filed, filed.contains("\"Type\":\"CumulativeDose\"") && filed.contains("\"Action\":\"CancelAlert\"")
                && filed.contains("\"AltID\":\"A77\""));
        // Lets the cancel's work finish on the main looper before the cart is read.
        shadowOf(Looper.getMainLooper()).idle();
        MARHostFragment host = GiveDoseTest.find(activity.getSupportFragmentManager(), MARHostFragment.class);
        // An empty admins map means no dose was queued.
        assertTrue("no dose documented", host.getSession().getCart().getAdmins().isEmpty());
    }

    @Test
    public void aDiscontinuedOrderAsksBeforeItsDoseIsDocumented() throws Exception {
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/discontinued"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);

        // The secondary button cancels the discontinued prompt.
        GiveDoseTest.waitForDialog().findViewById(AlertIds.secondaryButton).performClick();
        View document = waitForDocumentButton(activity);
        assertNull("cancelled: no dose documented", OpenMarTest.request(server, "MAR.LoadPreAdminData"));

        document.performClick();
        // The primary button goes on with the dose.
        GiveDoseTest.waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        Admin admin = waitForCart(activity);
        assertNotNull("continued: the dose is in the cart", admin);
        // The admin keeps the answer, so the order completion step is suppressed for it.
        assertTrue("and the action change does not ask again", admin.suppressAlert(ValidationStep.OrderCompletion, null));
    }

    @Test
    public void aDiscontinuedOrdersAlertIsTitledWithItsLabel() throws Exception {
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/discontinued"), 0).start();
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);

        Dialog alert = GiveDoseTest.waitForDialog();
        assertEquals(activity.getString(ComponentStrings.discontinuedLabel), String.valueOf(((TextView) alert.findViewById(AlertIds.alertTitle)).getText()));
        assertEquals(activity.getString(ComponentStrings.discontinuedMessage), String.valueOf(((TextView) alert.findViewById(AlertIds.alertMessage)).getText()));
    }

    @Test
    public void anExtraDoseOfAScheduledOrderIsOffScheduleAndCanBeTakenOut() throws Exception {
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/offschedule"), 0).start();
        // The MAR is opened without documenting the due dose, because the extra dose starts from
        // the medication home.
        RoverPatientActivity activity = OpenMarTest.openMar(server, new ServerInfo());
        View item = OpenMarTest.waitForText(activity, "Cefazolin 1 g");
        // Climbs from the matched text view to the row that is a direct child of the ListView,
        // which is what performItemClick needs.
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        // The order's frequency text shows that its medication home is open.
        assertNotNull(OpenMarTest.waitForText(activity, "Every 8 hours"));
        assertTrue("the medication home offers another dose", shadowOf(activity).clickMenuItem(MarIds.menu_add_admin));

        // The reason "Held" is filed on the off-schedule alert as the MAR action "H", checked
        // below.
        MarAlertsTest.answer(GiveDoseTest.waitForDialog(), "Held");
        Admin admin = waitForCart(activity);
        assertNotNull("the extra dose is in the cart", admin);
        assertTrue("as a new dose", admin.isNewAdmin());
        AlertModel offSchedule = admin.getAlerts().stream().filter(a -> a.getType() == AlertType.OffSchedule).findFirst().orElse(null);
        assertNotNull("with its off-schedule override", offSchedule);
        assertEquals("H", offSchedule.getSelectedMARAction());

        // taken out again from the medication home, once confirmed (RemoveAdmins)
        assertTrue(shadowOf(activity).clickMenuItem(MarIds.menu_cancel_admin));
        ((AlertDialog) GiveDoseTest.waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> removed = waitForRequests("Rover.MAR.RemoveAdmins", 1);
        // The RemoveAdmins body names the order O1.
        assertTrue(removed.get(0), removed.get(0).contains("\"O1\""));
        assertNull("the cart no longer holds it", GiveDoseTest.find(activity.getSupportFragmentManager(), MARHostFragment.class).getSession().getCart().getAdmins().get("O1"));
    }

    @Test
    public void aScannedMixtureHasItsComponentsConfirmedFirst() throws Exception {
        MixtureComponentFragment components = scanMixture("/mar/mixturescan");
        // The components page comes before the dose's data is loaded; LoadPreAdminData is asked
        // for only after confirming.
        assertNull("before the dose's data is loaded", OpenMarTest.request(server, "MAR.LoadPreAdminData"));
        View dialog = components.getDialog().getWindow().getDecorView();
        // Both of the mixture's components are picked before confirming.
        DoseComponentsTest.pickComponents(dialog, "Cefazolin", "Dextrose 5%");
        dialog.findViewById(MarIds.confirmButton).performClick();
        assertNotNull("confirmed: the dose is in the cart", waitForCart((RoverPatientActivity) components.getActivity()));
        assertNotNull(OpenMarTest.request(server, "MAR.LoadPreAdminData"));
    }

    @Test
    public void aScannedComponentTakenOutAsksWhy() throws Exception {
        // the scan gives the mixture's Cefazolin (E1): it is selected as scanned
        MixtureComponentFragment components = scanMixture("/mar/mixturescan", "/mar/ingredient");
        View dialog = components.getDialog().getWindow().getDecorView();
        DoseComponentsTest.pickComponents(dialog, "Cefazolin");
        // Taking the scanned Cefazolin out raises the ingredient alert, whose answer is filed on
        // the admin as reason "1".
        MarAlertsTest.answer(GiveDoseTest.waitForDialog(), "Component not used");

        // Both components are picked again so the dose can be confirmed with the ingredient
        // override attached.
        DoseComponentsTest.pickComponents(dialog, "Cefazolin", "Dextrose 5%");
        dialog.findViewById(MarIds.confirmButton).performClick();
        Admin admin = waitForCart((RoverPatientActivity) components.getActivity());
        assertNotNull("confirmed: the dose is in the cart", admin);
        AlertModel edit = admin.getAlerts().stream().filter(a -> a.getType() == AlertType.ManualEdits).findFirst().orElse(null);
        assertNotNull("the ingredient's override goes with the dose", edit);
        assertEquals("1", edit.getReason());
        // The admin also records that scanned data was edited.
        assertTrue(admin.getScannedDataEdited());
    }

    /** Opens the MAR with these replies and scans the mixture's barcode; its components page, once shown. */
    private MixtureComponentFragment scanMixture(String... replies) throws Exception {
        // List.of gives a fixed list, so it is copied into an ArrayList before the test's own
        // reply sets are appended.
        List<String> sources = new ArrayList<>(List.of("/mar/open", "/mar/give"));
        sources.addAll(List.of(replies));
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), sources.toArray(new String[0])), 0).start();
        // The reader gets the application context before the scan broadcast is sent.
        BarcodeReader.setContext(RuntimeEnvironment.getApplication());
        RoverPatientActivity activity = OpenMarTest.openMar(server, new ServerInfo());
        assertNotNull(OpenMarTest.waitForText(activity, "Cefazolin 1 g"));
        // The broadcast stands in for a scan of the barcode "MED-O1".
        activity.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "MED-O1"));

        MixtureComponentFragment components = null;
        // Waits for the fragment and also for its dialog, because callers read the dialog's views
        // straight away.
        for (int i = 0; i < 1000 && (components == null || components.getDialog() == null); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            components = GiveDoseTest.find(activity.getSupportFragmentManager(), MixtureComponentFragment.class);
        }
        assertNotNull("the scanned mixture's components are asked", components);
        return components;
    }

    /**
     * Returns the last view found, which can be null or hidden if the 1000 passes run out; callers
     * click it without a check.
     */
    private static View waitForDocumentButton(RoverPatientActivity activity) throws InterruptedException {
        View document = null;
        for (int i = 0; i < 1000 && (document == null || !document.isShown()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            document = activity.findViewById(MarIds.admin_action_button);
        }
        return document;
    }

    /**
     * Rebuilds the list from the whole server log on each pass, so it never counts a request
     * twice. Each log entry holds the request name at index 0 and its body at index 1. More than
     * count matches may be returned; for example, with count 2 and three logged
     * SaveOverrideInformation requests, all three come back.
     */
    private List<String> waitForRequests(String suffix, int count) throws InterruptedException {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 1000 && found.size() < count; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            for (String[] request : server.getLog()) {
                if (request[0].endsWith(suffix)) {
                    found.add(request[1]);
                }
            }
        }
        // The failure message lists the bodies found, to show how far the flow got.
        assertTrue(suffix + " asked " + count + " times: " + found, found.size() >= count);
        return found;
    }

    /**
     * The host fragment is looked up once, and its session's cart is polled until it holds O1; the
     * result is null on timeout.
     */
    private static Admin waitForCart(RoverPatientActivity activity) throws InterruptedException {
        MARHostFragment host = GiveDoseTest.find(activity.getSupportFragmentManager(), MARHostFragment.class);
        Admin admin = null;
        for (int i = 0; i < 1000 && admin == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            admin = host.getSession().getCart().getAdmins().get("O1");
        }
        return admin;
    }
}
