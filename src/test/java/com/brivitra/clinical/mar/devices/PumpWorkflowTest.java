/*
 * Drives an infusion from the cart into the pump workflow against a stub server and follows it
 * through scan, channel choice, volume, programming, start check and save. Other tests cover a
 * refused pump, a co-sign and two trips to the background. fileInfusion builds the server and the
 * MAR for each test and keeps the activity controller in a field that awayAndBack later uses.
 * Waiting goes through waitFor, which moves the main looper's clock on so paused frames run, and
 * find, which searches nested fragment managers for a resumed fragment. The package-visible static
 * helpers are shared with PumpAlertsTest.
 */
package com.brivitra.clinical.mar.devices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarOrderLockFragment;
import com.brivitra.clinical.mar.devices.pumpparameters.PumpParametersFragment;
import com.brivitra.clinical.mar.devices.pumpverification.PumpVerificationFragment;
import com.brivitra.communication.ServerInfo;
import com.google.gson.Gson;
import com.brivitra.clinical.mar.devices.pumpscan.PumpBarcodeFragment;
import com.brivitra.clinical.mar.medadmin.GiveDoseTest;
import com.brivitra.clinical.mar.medlist.MedListFragment;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

import stubs.server.StubServer;

/**
 * An infusion dose filed from the cart that the server keeps for a pump (the PreSaveCheck's admin
 * allows a pump association) opens the pump workflow: the pump is scanned, its channel and start
 * time chosen, the volume to infuse documented, the pump programmed and its start verified, and
 * the dose saved with the pump's data. A pump the server does not know is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PumpWorkflowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        // ShadowChoreographer's pause is static and is set when the workflow fragment is created,
        // so unpausing here keeps it out of other tests.
        ShadowChoreographer.setPaused(false);
        server.stop();
    }

    /**
     * Controller of the shown MAR, set only by fileInfusion. awayAndBack drives the activity's
     * lifecycle through it.
     */
    private ActivityController<RoverPatientActivity> shown;

    /** The MAR on a pump-capable server that recovers interrupted sessions; its controller sends the app to the background. */
    static ActivityController<RoverPatientActivity> showMar(StubServer server) throws Exception {
        // The barcode reader gets the application context before the page is shown, ahead of the
        // scan broadcasts the tests send later.
        BarcodeReader.setContext(RuntimeEnvironment.getApplication());
        return OpenMarTest.showPage(server, new Gson().fromJson("{\"capabilities\":[\"VTBI_USER_ENTRY\",\"HYPERSPACE_WEB_MIGRATION\",\"ROVER_INTERRUPTION_HANDLING\"]}",
                ServerInfo.class), HaikuSecurityPoint.MAR, MenuEntry.MedicationAdministration);
    }

    /**
     * Shows a fresh MAR and runs the other overload on it. The controller is dropped, so callers
     * of this form cannot send the app to the background.
     */
    static RoverPatientActivity giveAndFileInfusion(StubServer server) throws Exception {
        return giveAndFileInfusion(server, showMar(server).get());
    }

    /** Documents the due infusion on the shown MAR and files it; from the pump workflow on, frames are paused. */
    static RoverPatientActivity giveAndFileInfusion(StubServer server, RoverPatientActivity mar) throws Exception {
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(mar);
        // Accepts the dialog that follows documenting the dose.
        GiveDoseTest.waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        // The pump scan's hint animates for ever: from the workflow on, frames run only as the clock is moved on (waitFor).
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                // onFragmentCreated fires before the fragment's views exist, so the pause is in
                // place before the hint can start. The true passed with these callbacks extends
                // them to child fragment managers, so a nested workflow fragment also triggers it.
                if (fragment instanceof PumpWorkflowFragment) {
                    ShadowChoreographer.setPaused(true);
                }
            }
        }, true);
        // giveAndFile must return a result for the filed dose.
        assertNotNull("the dose is filed", GiveDoseTest.giveAndFile(server, activity));
        return activity;
    }

    /**
     * Puts the open and give reply sets first and the test's own sets after them. For example,
     * ("/mar/pump", "/mar/pumpnomatch") gives four sources: open, give, pump, pumpnomatch. It then
     * shows the MAR, files the infusion and waits for the pump scan.
     */
    private RoverPatientActivity fileInfusion(String... replies) throws Exception {
        String[] sources = new String[replies.length + 2];
        sources[0] = "/mar/open";
        sources[1] = "/mar/give";
        System.arraycopy(replies, 0, sources, 2, replies.length);
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), sources), 0).start();
        shown = showMar(server);
        RoverPatientActivity activity = giveAndFileInfusion(server, shown.get());

        PumpBarcodeFragment scan = waitFor(() -> find(activity.getSupportFragmentManager(), PumpBarcodeFragment.class));
        assertNotNull("the saved infusion asks for its pump", scan);
        // By the time the scan page is resumed, the app has asked the server for the association
        // at the dose's time.
        assertNotNull(OpenMarTest.request(server, "Devices.GetAssociationAtTime"));
        return activity;
    }

    @Test
    public void aPumpTheServerDoesNotKnowIsRefusedAndTheScanGoesOn() throws Exception {
        RoverPatientActivity activity = fileInfusion("/mar/pump", "/mar/pumpnomatch");
        activity.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "P999"));
        // The refusal may show in the activity's own views or in the latest dialog, and either one
        // passes.
        assertNotNull("the pump is refused with the server's message", waitFor(() ->
                OpenMarTest.findText(activity.getWindow().getDecorView().getRootView(), "No pump has the barcode P999.") != null
                        || shownDialogText("No pump has the barcode P999.") ? Boolean.TRUE : null));
        assertNotNull("the pump scan stays", find(activity.getSupportFragmentManager(), PumpBarcodeFragment.class));
        // No device load request may go out for the refused pump.
        assertTrue("no device is loaded", OpenMarTest.request(server, "Devices.LoadOrUnloadDevices") == null);
    }

    /**
     * The same check as PumpAlertsTest's alert wait, answered as a boolean for the latest dialog.
     */
    private static boolean shownDialogText(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && OpenMarTest.findText(dialog.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void aFiledInfusionIsProgrammedOnItsPumpAndSaved() throws Exception {
        RoverPatientActivity activity = fileInfusion("/mar/pump");
        programAndStart(activity);
        // Waits for a SaveMAR that carries the pump barcode, passing over earlier saves without
        // it.
        String saved = waitFor(() -> {
            String last = OpenMarTest.request(server, "Rover.MAR.SaveMAR");
            return last != null && last.contains("P100") ? last : null;
        });
        assertTrue("the dose is saved with its pump and volume: " + saved, saved != null && saved.contains("\"VTBI\":250"));
        // The workflow is over once no PumpWorkflowFragment is resumed.
        assertNotNull("the workflow ends on the MAR", waitFor(() ->
                find(activity.getSupportFragmentManager(), PumpWorkflowFragment.class) == null ? Boolean.TRUE : null));
    }

    @Test
    public void anInfusionAskingForASecondSignerIsCoSignedOnceThePumpStarts() throws Exception {
        RoverPatientActivity activity = fileInfusion("/mar/pump", "/mar/pumpsign");
        programAndStart(activity);
        // Waits until the dual sign button exists and is shown.
        android.view.View sign = waitFor(() -> {
            android.view.View button = activity.findViewById(MarIds.dual_sign_button);
            return button != null && button.isShown() ? button : null;
        });
        assertNotNull("the co-sign review of the started infusion shows", sign);
        sign.performClick();
        // The second signer's credentials go into the sign-in fields that the co-sign opens.
        android.widget.EditText user = waitFor(() -> (android.widget.EditText) activity.findViewById(com.brivitra.authentication.AuthIds.user_id_edit_text));
        user.setText("nurse2");
        ((android.widget.EditText) activity.findViewById(com.brivitra.authentication.AuthIds.password_edit_text)).setText("secret2");
        activity.findViewById(com.brivitra.authentication.AuthIds.submitButton).performClick();
        String saved = waitFor(() -> {
            String last = OpenMarTest.request(server, "Rover.MAR.SaveMAR");
            return last != null && last.contains("P100") ? last : null;
        });
        assertTrue("the dose is saved co-signed with its pump: " + saved, saved != null && saved.contains("\"DualSignOffCompleted\":true"));
    }

    @Test
    public void leftMidPumpThePageKeepsItsPlaceWithTheOrderLockedAgainAndLetsItsPumpGoWithout() throws Exception {
        RoverPatientActivity activity = fileInfusion("/mar/pump", "/mar/locks");
        // Only the scan and the channel page are reached before the app leaves.
        activity.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "P100"));
        assertNotNull("the scanned pump's channels are offered", waitFor(() -> find(activity.getSupportFragmentManager(), PumpParametersFragment.class)));
        MARSession session = (MARSession) activity.getSession(RoverSessionType.MAR);

        awayAndBack(activity);
        // A set original admin marks the recovered dose, and the absent lock fragment shows the
        // lock came back.
        assertNotNull("the lock is regained, the cart recovered", waitFor(() -> session.getCart().getAdmins().get("O1").getOriginalAdmin() != null
                && find(activity.getSupportFragmentManager(), MarOrderLockFragment.class) == null ? Boolean.TRUE : null));
        assertNotNull("the pump's channels are still offered", find(activity.getSupportFragmentManager(), PumpParametersFragment.class));

        // Rewrites the lock reply in the test's folder so the next lock request fails.
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.MAR.AcquireOrderLocks.json"), "{\"Success\":false}".getBytes());
        // back is the log length before this trip, so the check below looks only at that trip's
        // requests.
        int back = awayAndBack(activity);
        assertNotNull("without the lock the session starts afresh on the MAR's list", waitFor(() -> find(activity.getSupportFragmentManager(), PumpWorkflowFragment.class) == null
                && find(activity.getSupportFragmentManager(), MedListFragment.class) != null ? Boolean.TRUE : null));
        // Each logged request is read with element 0 matched on the method name and element 1 on
        // its body.
        assertTrue("the pump page let its pump go first", server.getLog().subList(back, server.getLog().size()).stream()
                .anyMatch(request -> request[0].endsWith("Devices.LoadOrUnloadDevices") && request[1].contains("UnloadAllDevices")));
    }

    /** The app goes to the background (its cart pended) and comes back, asking for its orders' locks again; the log's length before. */
    private int awayAndBack(RoverPatientActivity activity) throws Exception {
        // The log length before leaving, returned so callers can look only at later requests.
        int requests = server.getLog().size();
        // The earlier save response, compared by identity so a new pend's response is noticed.
        Object before = activity.getSaveAdminsResponse(RoverSessionType.MAR);
        shown.pause().stop();
        assertNotNull("the cart is pended", waitFor(() -> activity.getSaveAdminsResponse(RoverSessionType.MAR) != before ? Boolean.TRUE : null));
        shown.restart().resume();
        // Only requests logged after leaving count toward the lock check.
        assertNotNull("the orders are locked again", waitFor(() -> server.getLog().subList(requests, server.getLog().size()).stream()
                .anyMatch(request -> request[0].endsWith("MAR.AcquireOrderLocks")) ? Boolean.TRUE : null));
        return requests;
    }

    /** Scans pump P100, takes channel A now, documents 250 mL and waits for the pump's start check. */
    private void programAndStart(RoverPatientActivity activity) throws Exception {

        activity.sendBroadcast(new Intent(BarcodeReader.ACTION_SCAN).putExtra(BarcodeReader.EXTRA_BARCODE, "P100"));
        PumpParametersFragment parameters = waitFor(() -> find(activity.getSupportFragmentManager(), PumpParametersFragment.class));
        assertNotNull("the scanned pump's channels are offered", parameters);
        // The barcode match request must carry P100.
        String match = OpenMarTest.request(server, "Devices.MatchPumpBarcode");
        assertTrue(match, match.contains("\"Barcode\":\"P100\""));

        // Channel A, start now (the conflict check), Continue: the volume to send.
        ListView channels = parameters.getView().findViewById(MarIds.channel_list);
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        // Choosing the channel sends the conflict check for the start time.
        assertNotNull(waitFor(() -> OpenMarTest.request(server, "Devices.CheckForConflicts")));
        // The menu is invalidated each round so Continue's enabled state is recomputed.
        assertNotNull("Continue is offered once the time is checked", waitFor(() -> {
            activity.invalidateOptionsMenu();
            MenuItem next = shadowOf(activity).getOptionsMenu().findItem(MarIds.menu_continue);
            return next != null && next.isEnabled() ? next : null;
        }));
        shadowOf(activity).clickMenuItem(MarIds.menu_continue);
        PumpVerificationFragment volume = waitFor(() -> find(activity.getSupportFragmentManager(), PumpVerificationFragment.class));
        assertNotNull("the volume to infuse is asked for", volume);

        // 250 mL documented, Continue: the pump is programmed, its start verified, the dose saved with it.
        RoverEditText vtbi = waitFor(() -> (RoverEditText) volume.getView().findViewById(MarIds.vtbiEditText));
        vtbi.setText("250");
        // Saving on the volume page starts the pump programming.
        shadowOf(activity).clickMenuItem(MarIds.saveAction);
        assertNotNull("the pump is programmed", waitFor(() -> OpenMarTest.request(server, "Devices.ProgramInfusionPump")));
        assertNotNull("its start is checked", waitFor(() -> OpenMarTest.request(server, "Devices.CheckForPumpStart")));
    }

    /**
     * Runs up to 600 rounds. Each round moves the main looper's clock 16 ms and runs what falls
     * due, then asks the supplier, then sleeps 5 ms of real time. At most 9600 ms of looper time
     * pass before null is returned. For example, a task due after 40 ms of looper time has run by
     * the third round (16, 32, 48).
     */
    static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            T found = what.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(5);
        }
        return null;
    }

    /**
     * Walks the manager's fragments in order. A fragment of the type is returned only when
     * resumed; otherwise its child manager is searched depth-first, so a match that is not resumed
     * is skipped in favour of later ones. Returns null if none is found.
     */
    static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
            T found = find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
