/*
 * Drives one cart dose through its details page against a stub server, then reads the server's
 * request log to see what the app sent. Each UI step is confirmed by polling the Admin held in the
 * MARHostFragment session cart, so the next step starts only after the model has changed. The
 * helpers tapRow, find and waitFor walk the view tree and pump the Robolectric main looper. tapRow
 * and waitFor are package-visible and DoseComponentsTest reuses them. The test starts the server
 * and tearDown stops it, so the test must assign the field before anything can throw.
 */
package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * A dose in the cart changed on its details page: its action changed and changed back
 * (ActionChangeValidationFragment), its dose entered (DoseRateValidatorFragment: CheckCumulativeDose,
 * the rate from the dose) and its rate entered (the dose from the rate), its time moved
 * (DateChangeValidationFragment: the cumulative dose at the new time, the actions allowed then), its picker cancelled once;
 * the cart files it as changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class ChangeDoseTest {
    /**
     * Gives each run a fresh directory; its path goes to GiveDoseTest.data together with the
     * "/mar/change" resource name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned at the start of the test and stopped after it in tearDown.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDosesActionTimeDoseAndRateAreChangedAndFiled() throws Exception {
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/change"), 0).start();
        // The ServerInfo is parsed from a JSON literal with a plain Gson and declares the
        // ROVER_CONFIGURABLE_DEFAULT_ACTIONS capability for this run.
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server,
                new Gson().fromJson("{\"version\":\"11.2\",\"capabilities\":[\"ROVER_CONFIGURABLE_DEFAULT_ACTIONS\"]}", ServerInfo.class));
        // Answers the first dialog shown after the dose is documented by pressing its primary
        // button.
        GiveDoseTest.waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        MARHostFragment host = GiveDoseTest.find(activity.getSupportFragmentManager(), MARHostFragment.class);
        // The cart entry for order O1 may appear only after background work, so the test polls for
        // it; the admin read next is the object the later waits watch.
        waitFor(() -> host.getSession().getCart().getAdmins().get("O1") != null);
        Admin admin = host.getSession().getCart().getAdmins().get("O1");
        GiveDoseTest.tapDetails(activity);
        ViewGroup fields = activity.findViewById(MarIds.admin_detail_container);
        Spinner action = fields.findViewById(MarIds.category_spinner);

        // the action: Given, Held, Given again (each change checked; the checks end in the advisories)
        for (String title : new String[] {"Given", "Held", "Given"}) {
            // Each selection waits until the Admin's action title matches before the next one
            // starts, so the three changes are handled one at a time.
            GiveDoseTest.select(action, title);
            waitFor(() -> admin.getAction() != null && title.equals(admin.getAction().getTitle()));
        }
        // One advisory request for each of the three changes, including the change back to Given;
        // count sums the log entries whose method ends with the suffix.
        assertEquals(3, count("BPA.GetBPAs"));

        // the dose: 2 g, whose rate the server works out (100 mL/hr); then the rate: 150 mL/hr, whose dose it works out
        enter(fields, "admin_field_dose", "2", "g");
        // Entering 2 g makes the server work out a rate, and its reply sets the rate amount to
        // 100.
        waitFor(() -> "100".equals(admin.getRate().getAmount()));
        // OpenMarTest.request returns the logged body for that method; it must carry the entered
        // dose.
        assertTrue(OpenMarTest.request(server, "MAR.CalculateRateFromDose").contains("\"Dose\":\"2\""));
        // A null unit leaves the rate editor's unit as it is.
        enter(fields, "admin_field_rate", "150", null);
        // Entering 150 makes the server work out a dose, and its reply sets the dose amount to 3.
        waitFor(() -> "3".equals(admin.getDose().getAmount()));
        assertTrue(OpenMarTest.request(server, "MAR.CalculateDoseFromRate").contains("\"Rate\":\"150\""));

        // the time: the date row's picker, cancelled (the row takes taps again), then 10 PM
        View time = fields.findViewById(MarIds.date_text);
        // tapRow climbs from the date text to its first ancestor with a click listener and clicks
        // it.
        tapRow(time);
        ((AlertDialog) GiveDoseTest.waitForDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the cancel's posted work run before the row's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tappable row is two levels above date_text, and after a cancel it must take taps
        // again.
        assertTrue("the time row is enabled again", ((View) time.getParent().getParent()).isEnabled());
        tapRow(time);
        AlertDialog picker = (AlertDialog) GiveDoseTest.waitForDialog();
        // Hour 22 is 10 PM; the minutes stay as the picker had them.
        find(picker.getWindow().getDecorView(), TimePicker.class).setHour(22);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // hourOf reads the hour in the default time zone, which must match the local time the
        // request bodies below carry.
        waitFor(() -> hourOf(admin) == 22);
        // Changing the time asks the server again for the actions allowed at the new time.
        assertTrue(OpenMarTest.request(server, "MAR.LoadAvailableActions").contains("\"InstantTaken\":\"2026-12-16T22:00:00\""));
        assertTrue("the dose is checked at the new time", OpenMarTest.request(server, "MAR.CheckCumulativeDose").contains("\"Instant\":\"2026-12-16T22:00:00\""));

        // Opens the cart and presses its action button; the save is done once the SaveMAR request
        // is logged.
        host.openCart();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(MarIds.ACTION_BUTTON).performClick();
        waitFor(() -> OpenMarTest.request(server, "Rover.MAR.SaveMAR") != null);
        String checked = OpenMarTest.request(server, "Rover.MAR.PreSaveCheck");
        // Cuts the pre-save body at "SaveAdmins" so the checks look only at the saved doses; if
        // the key were absent, indexOf gives -1 and substring throws.
        String saved = checked.substring(checked.indexOf("\"SaveAdmins\""));
        // "Value":"G" is the Given action's value, so the saved dose carries the final action, the
        // new time, dose 3 and rate 150.
        assertTrue(saved, saved.contains("\"InstantAdministered\":\"2026-12-16T22:00:00\"") && saved.contains("\"DoseAmount\":\"3\"")
                && saved.contains("\"RateAmount\":\"150\"") && saved.contains("\"Value\":\"G\""));
    }

    /** Types the amount into the row's editor, picks the unit (if given), accepts, and answers the calculation's message. */
    private static void enter(ViewGroup fields, String row, String amount, String unit) throws Exception {
        // The row is found by its text key, and tapRow opens its editor dialog.
        tapRow(OpenMarTest.findText(fields, row));
        Dialog editor = GiveDoseTest.waitForDialog();
        // The editor's first EditText in depth-first order takes the amount.
        find(editor.getWindow().getDecorView(), EditText.class).setText(amount);
        if (unit != null) {
            GiveDoseTest.select(editor.findViewById(MarIds.category_spinner), unit);
        }
        // button1 is the dialog's positive button.
        editor.findViewById(android.R.id.button1).performClick();
        // Waits for a showing dialog other than the editor; this is the calculation's message, not
        // the editor still on top.
        waitFor(() -> ShadowDialog.getLatestDialog() != editor && ShadowDialog.getLatestDialog().isShowing());
        Dialog calculation = ShadowDialog.getLatestDialog();
        // Accepts the calculation so its result is applied to the Admin.
        calculation.findViewById(AlertIds.primaryButton).performClick();
    }

    /**
     * The view or one of its ancestors must have a click listener, or the climb leaves the view
     * tree and fails; the idle runs the click's posted work.
     */
    static void tapRow(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts log entries whose first element, the method path, ends with the suffix; for example,
     * three advisory requests give 3.
     */
    private int count(String suffix) {
        int n = 0;
        for (String[] request : server.getLog()) {
            n += request[0].endsWith(suffix) ? 1 : 0;
        }
        return n;
    }

    /**
     * Gives the hour of day, 0 to 23, of the administered instant in the default time zone.
     */
    private static int hourOf(Admin admin) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(admin.getInstantAdministered());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Searches depth first, checking the view itself before its children, and returns the first
     * match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 1000 times, sleeping 5 ms and idling the looper each time, about five seconds in
     * all; the final assert checks once more, so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
