/*
 * Tests the orders launcher on a patient activity built by openPatient, which signs in with
 * FULL_ORDERING and sets the patient's up-to-date flag. The first test dispatches an Orders
 * navigation event and polls until an activity is started for a result. It checks that screen's
 * extras and that only one was started, then feeds back a result and expects the host to finish.
 * The second test adds the launcher directly for an out-of-date patient and drives its dialog's
 * positive button.
 */
package com.brivitra.clinical.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** The orders launcher, opened from the patient's menu (Orders), opens the orders screen once for the open patient and closes its host when that returns; an out-of-date patient gets a dialog instead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class OrdersLauncherFragmentTest {
    @Test
    public void theOrdersScreenOpensForThePatientAndItsReturnClosesTheHost() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders").toURI()), 0).start();
        RoverPatientActivity activity = openPatient(server, true);
        // Here the launcher is reached through a navigation event, not a direct fragment add.
        new NavigationEvent(new NavigationEntry(MenuEntry.Orders), false, null).dispatch(activity);
        // peek leaves the started intent queued, so the checks below can still take it with
        // getNext. Polls up to 100 rounds.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OrdersActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Z100", ((Patient) started.intent.getSerializableExtra("Patient")).getID());
        assertEquals("D1", Encounter.getDAT((Encounter) started.intent.getSerializableExtra("Encounter")));
        // Only the presence of OrderSettings is checked, not what it holds.
        assertNotNull(started.intent.getSerializableExtra("OrderSettings"));
        // A second getNext returning null shows the orders screen was started only once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());

        // Delivers RESULT_CANCELED with an empty intent, as if the orders screen had returned; the
        // host must then finish.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOutOfDatePatientGetsTheDialogWhoseOkClosesTheHost() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders").toURI()), 0).start();
        RoverPatientActivity activity = openPatient(server, false);
        OrdersLauncherFragment launcher = new OrdersLauncherFragment();
        // Added directly with no container, so the launcher runs its patient check on commit
        // instead of through navigation.
        activity.getSupportFragmentManager().beginTransaction().add(launcher, "orders").commitNow();
        // One looper drain lets the launcher show its dialog before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The dialog sits in the launcher's child manager, with its class name as its tag.
        DialogFragment dialog = (DialogFragment) launcher.getChildFragmentManager()
                .findFragmentByTag(OrdersLauncherFragment.OutOfDatePatientDialog.class.getName());
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains again after the click so the dialog's handling runs before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static RoverPatientActivity openPatient(StubServer server, boolean upToDate) throws Exception {
        // The workspace needs a page to stay open on.
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"FULL_ORDERING\"]}", ServerInfo.class))
                .setAccessibility(HaikuSecurityPoint.ToDoCarePlan, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        patient.setUpToDate(upToDate);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        return Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
    }
}
