/*
 * Documents one mixture dose for order O1 from start to save and checks the requests the stub
 * server logged. The test first sets the linked line, port and comment on the Linked lines tab,
 * then picks Given on the details page. That leads through the wrong-dose dialog and the component
 * dialog to the package dialog, where two scans are sent as broadcasts. Each step waits on the
 * cart's Admin or the log through ChangeDoseTest.waitFor before the next one starts. Moving the
 * time must send the chosen line to the server, and the cart's save must carry the port, comment
 * and package. find and collect pick views by type and position, and pickComponents taps rows by
 * their text.
 */
package com.brivitra.clinical.mar.medadmin;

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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medhome.MedHomeTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.mar.mixture.MixtureComponentFragment;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * A mixture dispensed in two packages, given through a linked IV line: the dose's line, port and
 * comment chosen on its Linked lines page (LinkedLineFragment); given on its details page, the
 * mixture's components are confirmed (MixtureComponentFragment, after the component scanned at the
 * wrong dose is answered) and both packages scanned (MultiPackageDialogFragment); its time moved
 * has the line checked at the new time; the cart files the dose with its components, packages and line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DoseComponentsTest {
    /**
     * Each run gets a fresh directory for the stub data that GiveDoseTest.data builds from
     * "/mar/dosedata".
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /**
     * Stops the server that the test started.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aMixtureInTwoPackagesIsGivenThroughItsLinkedLine() throws Exception {
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/dosedata"), 0).start();
        // BarcodeReader gets the application context here, before the scans below are sent as
        // broadcasts.
        BarcodeReader.setContext(RuntimeEnvironment.getApplication());
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(server);
        GiveDoseTest.waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        MARHostFragment host = GiveDoseTest.find(activity.getSupportFragmentManager(), MARHostFragment.class);
        // The cart entry appears after background work, and admin is the object the later waits
        // read.
        ChangeDoseTest.waitFor(() -> host.getSession().getCart().getAdmins().get("O1") != null);
        Admin admin = host.getSession().getCart().getAdmins().get("O1");

        // the linked line: line, then its port, and a comment
        MedHomeTest.tapTab(activity, "Linked lines");
        // Waits for the Linked lines page by its line field's label before touching its rows.
        assertNotNull(OpenMarTest.waitForText(activity, "admin_field_linked_line"));
        ViewGroup rows = activity.findViewById(MarIds.adminDetailsList);
        // In depth-first order the first spinner is the line and the second is its port; the first
        // text field takes the comment.
        GiveDoseTest.select(find(rows, Spinner.class, 0), "PIV 20g Left forearm");
        GiveDoseTest.select(find(rows, Spinner.class, 1), "Proximal port");
        find(rows, EditText.class, 0).setText("Flushed before the dose");
        // Back leaves the Linked lines page; the idle lets the page change finish before the
        // details are opened.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // given: the mixture's components, then its two packages
        GiveDoseTest.tapDetails(activity);
        GiveDoseTest.select(((ViewGroup) activity.findViewById(MarIds.admin_detail_container)).findViewById(MarIds.category_spinner), "Given");
        // Picking Given first raises the wrong-dose dialog, which is accepted with its primary
        // button.
        Dialog wrongDose = GiveDoseTest.waitForDialog();
        wrongDose.findViewById(AlertIds.primaryButton).performClick();
        // Waits until the server has logged MAR.SaveALT and the dialog is gone, so the component
        // dialog is the next one up.
        ChangeDoseTest.waitFor(() -> OpenMarTest.request(server, "MAR.SaveALT") != null && !wrongDose.isShowing());
        // The component rows live in the MixtureComponentFragment dialog's own window, not the
        // activity's.
        View mixture = GiveDoseTest.find(activity.getSupportFragmentManager(), MixtureComponentFragment.class).getDialog().getWindow().getDecorView();
        pickComponents(mixture, "Cefazolin", "Dextrose 5%");
        mixture.findViewById(MarIds.confirmButton).performClick();
        // Waits for the dialog that has a done button, the package dialog, to be the latest.
        ChangeDoseTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(MarIds.done_button) != null);
        // The same barcode is sent twice; after each scan the test waits until scanCount equals
        // the scans sent so far, 1 and then 2.
        for (int scans = 1; scans <= 2; scans++) {
            activity.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "PKG-1"));
            // The lambda needs an effectively final copy of the loop counter.
            int expected = scans;
            ChangeDoseTest.waitFor(() -> admin.scanCount() == expected);
        }
        // Once both packages are scanned the action becomes given, and each component must then be
        // marked selected.
        ChangeDoseTest.waitFor(() -> admin.getAction() != null && admin.getAction().isGiven());
        for (Ingredient ingredient : admin.getIngredients()) {
            assertTrue(ingredient.getMedName(), ingredient.isSelected());
        }

        // the time moved: the chosen line is checked at the new time (DateTimeChanged)
        ChangeDoseTest.tapRow(OpenMarTest.findText(activity.findViewById(MarIds.admin_detail_container), "admin_field_date_time"));
        AlertDialog picker = (AlertDialog) GiveDoseTest.waitForDialog();
        find(picker.getWindow().getDecorView(), TimePicker.class, 0).setHour(22);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChangeDoseTest.waitFor(() -> OpenMarTest.request(server, "MAR.DateTimeChanged") != null);
        // L1 is the chosen line's ID, sent with the new time.
        assertTrue(OpenMarTest.request(server, "MAR.DateTimeChanged").contains("\"LdaID\":\"L1\""));

        // Opens the cart and presses its action button; the save is done once SaveMAR is logged.
        host.openCart();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(MarIds.ACTION_BUTTON).performClick();
        ChangeDoseTest.waitFor(() -> OpenMarTest.request(server, "Rover.MAR.SaveMAR") != null);
        String checked = OpenMarTest.request(server, "Rover.MAR.PreSaveCheck");
        // Cuts the pre-save body at "SaveAdmins" so the checks look only at the saved doses.
        String saved = checked.substring(checked.indexOf("\"SaveAdmins\""));
        // P1 is the chosen port, and N1 is the scanned package's code.
        assertTrue(saved, saved.contains("\"Port\":{\"Value\":\"P1\"") && saved.contains("\"Comment\":\"Flushed before the dose\"")
                && saved.contains("\"NdcCSN\":\"N1\""));
    }

    /** The index-th view of that type under the view, depth first. */
    private static <T extends View> T find(View view, Class<T> type, int index) {
        // Gathers every match before indexing, so an index past the last match throws
        // IndexOutOfBoundsException.
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.get(index);
    }

    /**
     * Order is depth first, and the children of a matching view are not searched.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Taps each component's row in the mixture dialog. */
    static void pickComponents(View mixture, String... components) {
        // Measures and lays out the dialog at 720 × 1280 before each lookup so its list rows
        // exist; this is repeated because each tap can change the list.
        for (String component : components) {
            // the component list's rows are placed as the screen lays the dialog out
            mixture.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            mixture.layout(0, 0, 720, mixture.getMeasuredHeight());
            View row = OpenMarTest.findText(mixture, component);
            // Climbs from the text to the first ancestor with a click listener; the idle runs the
            // click's posted work.
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
