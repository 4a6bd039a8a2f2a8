/*
 * Runs one infusion through the pump workflow with reply sets that add two alerts, and answers
 * each alert through its dialog. It reuses PumpWorkflowTest's helpers, so frames are paused once
 * the workflow fragment is created and every wait moves the looper's clock on. Between the two
 * alerts the conflict reply file is rewritten, so the server's next conflict check answers
 * differently from its first.
 */
package com.brivitra.clinical.mar.devices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;


import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.devices.pumpparameters.PumpParametersFragment;
import com.brivitra.clinical.mar.devices.pumpscan.PumpBarcodeFragment;
import com.brivitra.clinical.mar.devices.pumpverification.PumpVerificationFragment;
import com.brivitra.clinical.mar.medadmin.GiveDoseTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

/**
 * The pump pages' alerts (MAR job 7): with the MAR configured to ask for every subsequent infusion's
 * bag, the infusion picked for a pump asks for it first (a reason lets it go on to the pump scan); a
 * pump the server finds in use by another order asks how to settle it, and the chosen action is
 * checked again before the volume step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PumpAlertsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        // The Choreographer pause is static shadow state set during the workflow, and lifting it
        // here keeps it out of the next test.
        ShadowChoreographer.setPaused(false);
        server.stop();
    }

    @Test
    public void aSubsequentInfusionAndAPumpConflictAskBeforeThePumpIsProgrammed() throws Exception {
        // The reply path is kept so a reply file can be rewritten in the middle of the test.
        Path data = OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/mar/pump", "/mar/pumpalerts");
        server = new StubServer(data, 0).start();
        RoverPatientActivity activity = PumpWorkflowTest.giveAndFileInfusion(server);

        // The subsequent infusion alert: a reason, Accept, and the pump scan follows.
        Dialog subsequent = waitForAlert("subsequentInfusionTitleWithReasons Cefazolin 1 g");
        assertNotNull("the infusion asks for its bag", subsequent);
        // Before the alert is answered, no pump scan page is resumed.
        assertTrue("no pump is asked for before", PumpWorkflowTest.find(activity.getSupportFragmentManager(), PumpBarcodeFragment.class) == null);
        Spinner reasons = findSpinner(subsequent.getWindow().getDecorView());
        // Picks the reason in the first Spinner found in the dialog.
        GiveDoseTest.select(reasons, "Barcode damaged");
        subsequent.findViewById(AlertIds.primaryButton).performClick();
        assertNotNull("the pump is asked for", PumpWorkflowTest.waitFor(() -> PumpWorkflowTest.find(activity.getSupportFragmentManager(), PumpBarcodeFragment.class)));

        // A scan is simulated by the barcode reader's broadcast carrying the pump's barcode.
        activity.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "P100"));
        PumpParametersFragment parameters = PumpWorkflowTest.waitFor(() -> PumpWorkflowTest.find(activity.getSupportFragmentManager(), PumpParametersFragment.class));
        ListView channels = parameters.getView().findViewById(MarIds.channel_list);
        // The row view is built from the adapter just for this click, with position 0 and id 0 for
        // the first channel.
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        // The menu is invalidated each round so Continue's enabled state is recomputed after the
        // channel's checks return.
        assertNotNull(PumpWorkflowTest.waitFor(() -> {
            activity.invalidateOptionsMenu();
            MenuItem next = shadowOf(activity).getOptionsMenu().findItem(MarIds.menu_continue);
            return next != null && next.isEnabled() ? next : null;
        }));
        shadowOf(activity).clickMenuItem(MarIds.menu_continue);

        // The conflict alert: the other order and its actions; the server settles the chosen one.
        Dialog conflict = waitForAlert("Pump in use");
        assertNotNull("the pump's other infusion is shown", conflict);
        // The alert text joins the other order's name and its association time with a blank line.
        assertNotNull(OpenMarTest.findText(conflict.getWindow().getDecorView(), "Heparin 25,000 units in D5W 250 mL\n\nassociationTimeOpen 12/16/2026 8:00 AM"));
        // From here the conflict check's reply is an empty JSON object, so the check sent with the
        // chosen action no longer gets the conflict back.
        Files.write(data.resolve("Epic.Mobile.MAR.Devices.CheckForConflicts.json"), "{}".getBytes());
        OpenMarTest.findText(conflict.getWindow().getDecorView(), "Stop the heparin infusion").performClick();
        // Waits until the logged conflict check carries the disassociate action.
        String settled = PumpWorkflowTest.waitFor(() -> {
            String last = OpenMarTest.request(server, "Devices.CheckForConflicts");
            return last != null && last.contains("DisassociateConflict") ? last : null;
        });
        assertTrue("the action is sent with its conflict: " + settled, settled != null && settled.contains("\"ConflictType\":\"OnePumpTwoOrders\""));
        assertNotNull("then the volume is asked for", PumpWorkflowTest.waitFor(() -> PumpWorkflowTest.find(activity.getSupportFragmentManager(), PumpVerificationFragment.class)));
    }

    /**
     * Looks only at the latest dialog and returns null until it is showing and contains the text,
     * which keeps waitFor polling.
     */
    private static Dialog waitForAlert(String text) throws InterruptedException {
        return PumpWorkflowTest.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && OpenMarTest.findText(dialog.getWindow().getDecorView(), text) != null ? dialog : null;
        });
    }

    /**
     * Depth-first search in child order that returns the first Spinner found, or null.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
