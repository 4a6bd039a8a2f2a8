/*
 * Opens the patient workspace against a stub server loaded from a test resource folder, signs in
 * with supply documentation enabled and navigates to the supplies page, then drives it through
 * barcode scans, row taps, dialogs and the save button. Each test checks both what the list shows
 * and the requests the server logged, reading a log entry as command at index 0 and body at index
 * 1 and relying on the order of requests. Waits are polled: waitFor runs the main looper until a
 * condition holds or about five seconds pass. openSupplies also stores the page's list in the rows
 * field, which shows and every test read afterwards.
 */
package com.brivitra.clinical.supplies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.rover.R;
import com.brivitra.util.AccessLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The supplies page lists the encounter's documented supplies, adds a scanned one and documents it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class SupplyFragmentTest {
    /**
     * Assigned inside openSupplies' wait; shows and the tests read it, so openSupplies must run
     * first in each test.
     */
    private RecyclerView rows;

    @Test
    public void aScannedSupplyIsAddedAndDocumented() throws Exception {
        // This resource folder holds two documented supplies, and openSupplies does not return
        // until both rows are listed.
        StubServer server = openSupplies("/pages/supplies", 2);
        assertTrue(shows("Gauze pad 4x4"));

        // The scan goes through the shared barcode reader, as a hardware scan would; the page
        // looks the code up and adds the matching supply.
        BarcodeReader.barcodeScanned("0123456789");
        waitFor(() -> shows("Foley catheter 16Fr"));
        assertTrue(shows("Foley catheter 16Fr"));

        rows.getRootView().findViewById(R.id.supplySaveButton).performClick();
        // Log positions follow the order of calls: the page's opening requests come first, the
        // barcode lookup is at index 2 and the save at index 3; the wait asks for five entries
        // before reading them.
        waitFor(() -> server.getLog().size() >= 5);
        // Stopping first leaves the log fixed while it is checked.
        server.stop();
        String save = server.getLog().get(3)[1];
        // The save must use the save command, carry the encounter D1 the page was opened with and
        // name the scanned supply; the body is the assertion message, so a failure prints it.
        assertTrue(save, server.getLog().get(3)[0].contains("SavePickListItems") && save.contains("\"EptDat\":\"D1\"") && save.contains("Foley catheter 16Fr"));
        assertTrue(server.getLog().get(2)[1].contains("0123456789"));
    }

    /** Delete on a scanned supply's row takes it off the new items. */
    @Test
    public void aScannedSupplysDeleteRemovesIt() throws Exception {
        StubServer server = openSupplies("/pages/supplies", 2);
        BarcodeReader.barcodeScanned("0123456789");
        waitFor(() -> shows("Foley catheter 16Fr"));
        // The scan takes the adapter from two items to four, so the new supply occupies two
        // positions.
        assertEquals(4, rows.getAdapter().getItemCount());

        // Clicks the first delete button found in the view tree; the wait below confirms it
        // belonged to the scanned supply by the count returning to two and its name disappearing.
        rows.getRootView().findViewById(R.id.delete_button).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && !shows("Foley catheter 16Fr"));
        server.stop();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(shows("Gauze pad 4x4"));
        assertFalse(shows("Foley catheter 16Fr"));
    }

    /** A documented supply's usage changed in its usage dialog is saved as an edit. */
    @Test
    public void aDocumentedSupplysChangedUsageIsSavedAsAnEdit() throws Exception {
        StubServer server = openSupplies("/pages/supplies", 2);
        ((View) rows.getChildAt(1).findViewById(R.id.supplyNameTextView).getParent()).performClick();
        waitFor(() -> rows.getRootView().findViewById(R.id.editButton) != null);
        rows.getRootView().findViewById(R.id.editButton).performClick();
        // A nonzero decor width means the usage dialog has been laid out, so the button size
        // checked next is real.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SupplyUsageDialog && ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 0);
        assertTrue("the wasted + has a size", ShadowDialog.getLatestDialog().findViewById(R.id.wastedIncrementButton).getWidth() > 0);
        // Raises the used count once before Done saves it.
        ShadowDialog.getLatestDialog().findViewById(R.id.usedIncrementButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
        // Three requests: the two that opened the page and the edit's save at index 2.
        waitFor(() -> server.getLog().size() >= 3);
        server.stop();
        String save = server.getLog().get(2)[1];
        // The save is marked as an edit of record S1 and sends the used count as 3 after the
        // single press.
        assertTrue(save, save.startsWith("{\"IsEdit\":true") && save.contains("\"RecordID\":\"S1\"") && save.contains("\"NumberUsed\":3"));
    }

    /** A barcode that matches several supplies lets the user pick one; a save the server refuses shows its message and keeps the item. */
    @Test
    public void aPickedSupplyStaysWhenTheSaveIsRefused() throws Exception {
        // This resource folder opens with no documented supplies and answers the save with a
        // refusal.
        StubServer server = openSupplies("/pages/supplies-refused", 0);
        BarcodeReader.barcodeScanned("555");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SupplyPickDialog);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.supplyList);
        // Waits until the choice list has bound its second entry, then picks it.
        waitFor(() -> choices.findViewHolderForAdapterPosition(1) != null);
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shows("Suture kit, large"));
        assertTrue(shows("Suture kit, large"));

        rows.getRootView().findViewById(R.id.supplySaveButton).performClick();
        // The refusal appears in an AndroidX alert dialog, a different class from the platform
        // dialog used by other screens.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        server.stop();
        // Four requests: the two opening ones, the barcode lookup and the refused save, with
        // nothing sent after the refusal.
        assertEquals(4, server.getLog().size());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The encounter is locked by another user.", message.getText().toString());
        // The picked supply stays, so the page that opened empty still holds two adapter items.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    /**
     * Returns the running server; each caller stops it.
     */
    private StubServer openSupplies(String data, int rowsShown) throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource(data).toURI()), 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server);
        // Enables the supply documentation access point in the settings that signIn returns,
        // before the workspace is built.
        settings.setAccessibility(HaikuSecurityPoint.SupplyDocumentation, AccessLevel.Enabled);
        // The patient's encounter D1 matches the Encounter extra below and is the value the save
        // sends as EptDat.
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();

        // Dispatching a Supplies navigation event on the activity brings up the page as the menu
        // would.
        new NavigationEvent(new NavigationEntry(MenuEntry.Supplies), false, null).dispatch(activity);
        waitFor(() -> {
            // The page sits inside a host fragment in the content frame, tagged with its class
            // name; both lookups repeat on every poll because neither exists until the fragment
            // transactions run.
            Fragment host = activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
            Fragment page = host != null ? host.getChildFragmentManager().findFragmentByTag(SupplyFragment.class.getName()) : null;
            rows = page != null && page.getView() != null ? page.getView().findViewById(R.id.supplyFragmentList) : null;
            // Ready means the list exists, the two opening requests are logged and the adapter
            // holds the expected count.
            return rows != null && server.getLog().size() >= 2 && rows.getAdapter().getItemCount() == rowsShown;
        });
        return server;
    }

    /**
     * Checks only attached child views, so a row scrolled out of the list is not found.
     */
    private boolean shows(String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = rows.getChildAt(i).findViewById(R.id.supplyNameTextView);
            // contentEquals compares the whole text exactly, so a name that merely contains the
            // given text does not match.
            if (title instanceof TextView && text.contentEquals(((TextView) title).getText())) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 polls with 5 ms sleeps, about five seconds plus looper work; it returns
        // quietly on timeout and leaves the following assertion to report it.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
