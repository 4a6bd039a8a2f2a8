package com.brivitra.clinical.mar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medadmin.GiveDoseTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Patient pendings: the MAR load lists a dose the patient's sessions left pending
 * (PendingSessions); the MAR shows the pending doses (PendingAdminsDialog), the one chosen and
 * confirmed goes through its pre-admin checks (LoadPreAdminData, at its pended time) into the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PatientPendingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPendingDoseChosenGoesIntoTheCart() throws Exception {
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/pendings"), 0).start();
        RoverPatientActivity activity = OpenMarTest.openMar(server, new ServerInfo());
        Dialog pendings = GiveDoseTest.waitForDialog();
        assertNotNull("the pending doses show", pendings);
        View dose = OpenMarTest.findText(pendings.getWindow().getDecorView(), "Cefazolin 1 g");
        while (!(dose.getParent() instanceof ListView)) {
            dose = (View) dose.getParent();
        }
        dose.performClick();
        pendings.findViewById(MarIds.confirmButton).performClick();

        Dialog warning = GiveDoseTest.waitForDialog();
        assertTrue("the chosen dose's pre-admin checks run", warning != null && warning != pendings);
        warning.findViewById(AlertIds.primaryButton).performClick();
        MARSession session = (MARSession) activity.getSession(RoverSessionType.MAR);
        for (int i = 0; i < 1000 && session.getCart().getAdmins().isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String checked = OpenMarTest.request(server, "MAR.LoadPreAdminData");
        assertTrue(checked, checked != null && checked.contains("\"InstantAdministered\":\"2026-12-16T10:00:00\""));
        assertNotNull("the pending dose is in the cart", session.getCart().getAdmins().get("O1"));
    }
}
