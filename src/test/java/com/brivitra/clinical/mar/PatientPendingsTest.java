/*
 * Two tests of the pending-dose dialog. One reaches the MAR through a deep link resolved the way
 * the platform would route it, and the other opens the MAR directly and picks the dose by hand.
 * Both wait for the latest dialog through GiveDoseTest, reach controls by id and check the request
 * bodies the stub server logged.
 */
package com.brivitra.clinical.mar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medadmin.GiveDoseTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Patient pendings: the MAR load lists a dose the patient's sessions left pending
 * (PendingSessions); the MAR shows the pending doses (PendingAdminsDialog), the one chosen and
 * confirmed goes through its pre-admin checks (LoadPreAdminData, at its pended time) into the cart.
 * A link from another app naming the pending dose (pendingAdmins=order_line) opens the MAR with
 * that dose chosen.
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
    public void aLinkToAPendingDoseOpensTheMarWithTheDoseChosen() throws Exception {
        // Four reply sets go into one folder, including the feature-use replies that the link path
        // asks for.
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open", "/mar/give", "/featureuse", "/mar/pendings"), 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server);
        // This path does not go through openMar, so MAR access is enabled on the settings that
        // signIn returns.
        settings.setAccessibility(HaikuSecurityPoint.MAR, AccessLevel.Enabled);
        // As another app's startActivity: the link goes to the exported activity whose filter takes it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.brivitra.rover://launch/patient/Z1001/visit/E2001/activity/mar?pendingAdmins=O1_1"));
        // MATCH_DEFAULT_ONLY keeps to activities whose filter carries the default category, as a
        // startActivity call would need.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        // The resolved class name is loaded and narrowed to RoverPatientActivity, then built with
        // the link as its intent and taken through setup.
        Robolectric.buildActivity(Class.forName(taker.activityInfo.name).asSubclass(RoverPatientActivity.class), link).setup();

        Dialog pendings = GiveDoseTest.waitForDialog();
        assertNotNull("the pending doses show", pendings);
        // The confirm button is enabled only because the linked dose is already selected when the
        // dialog shows.
        assertTrue("the linked dose is chosen", pendings.findViewById(MarIds.confirmButton).isEnabled());
        String tracked = OpenMarTest.request(server, "Core.TrackFeatureUse");
        // The feature-use request must carry this feature id.
        assertTrue(tracked, tracked != null && tracked.contains("\"FeatureID\":\"800023\""));
    }

    @Test
    public void aPendingDoseChosenGoesIntoTheCart() throws Exception {
        server = new StubServer(GiveDoseTest.data(folder.getRoot().toPath(), "/mar/pendings"), 0).start();
        RoverPatientActivity activity = OpenMarTest.openMar(server, new ServerInfo());
        Dialog pendings = GiveDoseTest.waitForDialog();
        assertNotNull("the pending doses show", pendings);
        // findText returns the text view, so the loop climbs to the row whose parent is the
        // ListView, the view the list's click handling reacts to.
        View dose = OpenMarTest.findText(pendings.getWindow().getDecorView(), "Cefazolin 1 g");
        while (!(dose.getParent() instanceof ListView)) {
            dose = (View) dose.getParent();
        }
        dose.performClick();
        pendings.findViewById(MarIds.confirmButton).performClick();

        // The next dialog must be a different one from the pending list: the chosen dose's
        // warning.
        Dialog warning = GiveDoseTest.waitForDialog();
        assertTrue("the chosen dose's pre-admin checks run", warning != null && warning != pendings);
        warning.findViewById(AlertIds.primaryButton).performClick();
        MARSession session = (MARSession) activity.getSession(RoverSessionType.MAR);
        // Waits until accepting the warning has put an admin in the cart.
        for (int i = 0; i < 1000 && session.getCart().getAdmins().isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String checked = OpenMarTest.request(server, "MAR.LoadPreAdminData");
        // The pre-admin check must ask at the dose's pended time from the reply.
        assertTrue(checked, checked != null && checked.contains("\"InstantAdministered\":\"2026-12-16T10:00:00\""));
        // The cart keys its admins by order id.
        assertNotNull("the pending dose is in the cart", session.getCart().getAdmins().get("O1"));
    }
}
