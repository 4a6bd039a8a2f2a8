/*
 * Puts one dose in the MAR cart, sends the activity to the background through its controller and
 * brings it back, checking the requests the stub server logged in between. The cart count and the
 * session's admins are read straight from the activity while polling loops idle the main looper by
 * hand. The same MARSession object is taken before the trip to the background and examined after
 * it, so the final check sees what recovery did to that session.
 */
package com.brivitra.clinical.mar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medadmin.GiveDoseTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.PendingActionName;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Order locks: with a dose in the cart the app goes to the background, so the cart is pended
 * (SaveMAR, RoverBackground); back within the interruption time, the MAR locks the dose's order
 * again (AcquireOrderLocks, with the order's update and verify times the pend gave back) and,
 * once it has the lock, recovers its session: the cart keeps the dose, now pended as incomplete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OrderLockTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backFromTheBackgroundTheCartsOrdersAreLockedAgain() throws Exception {
        // GiveDoseTest.data lays out the reply files, with the lock replies added.
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/locks"), 0).start();
        // Gson builds the ServerInfo offered to the app from a capability list naming interruption
        // handling.
        ActivityController<RoverPatientActivity> shown = OpenMarTest.showPage(server,
                new Gson().fromJson("{\"capabilities\":[\"ROVER_INTERRUPTION_HANDLING\"]}", ServerInfo.class),
                HaikuSecurityPoint.MAR, MenuEntry.MedicationAdministration);
        RoverPatientActivity activity = GiveDoseTest.documentDueDose(shown.get());
        GiveDoseTest.waitForDialog().findViewById(AlertIds.primaryButton).performClick();
        TextView count = null;
        // getText returns a CharSequence, so contentEquals compares it with "1". The loop ends
        // once the count view exists, is shown and reads 1.
        for (int i = 0; i < 1000 && (count == null || !count.isShown() || !"1".contentEquals(count.getText())); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            count = activity.findViewById(MarIds.COUNT_TEXT);
        }
        assertTrue("the cart shows the dose", count != null && count.isShown() && "1".contentEquals(count.getText()));
        MARSession session = (MARSession) activity.getSession(RoverSessionType.MAR);

        // Pausing and then stopping through the controller is the app's trip to the background.
        shown.pause().stop();
        String pended = GiveDoseTest.waitForRequest(server, "Rover.MAR.SaveMAR");
        assertTrue("the cart is pended: " + pended, pended != null && pended.contains("\"PendingType\":\"RoverBackground\""));
        // Waits until the activity holds the pend's save response, so the app only comes back
        // after the pend has answered.
        for (int i = 0; i < 1000 && activity.getSaveAdminsResponse(RoverSessionType.MAR) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shown.restart().resume();

        String locks = GiveDoseTest.waitForRequest(server, "MAR.AcquireOrderLocks");
        assertNotNull("the orders are locked again", locks);
        // The lock request must carry the order and the verify time that came back in the pend's
        // reply.
        assertTrue(locks, locks.contains("\"OrderID\":\"O1\"") && locks.contains("\"LastVerifyTime\":\"2026-12-16T09:30:00\""));
        Admin kept = null;
        // Each round rescans the cart's admins. An admin counts as kept when its original admin is
        // pending as Incomplete.
        for (int i = 0; i < 1000 && kept == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            for (Admin admin : session.getCart().getAdmins().values()) {
                Admin original = admin.getOriginalAdmin();
                kept = original != null && original.getPendingActionNameType(null) == PendingActionName.Incomplete ? admin : null;
            }
        }
        assertNotNull("with the lock the cart is kept, its dose recovered from the pend as incomplete", kept);
    }
}
