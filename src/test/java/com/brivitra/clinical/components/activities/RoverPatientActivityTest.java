/*
 * Drives the Rover patient workspace through page navigation and through the check made before a
 * patient is left while the MAR cart holds admins. Each test maps page keys to fragment classes
 * through PatientHolderActivityTest.register, builds the activity from that helper's patient
 * intent and drains the main looper after each step so page changes and dialogs take effect. A
 * non-empty cart comes from putting one Admin into a MARSession set as the activity's MAR session.
 * Leaving is then held until ConfirmExitDialog's positive button is clicked.
 */
package com.brivitra.clinical.components.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.dialogs.ConfirmExitDialog;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.commandprovider.CommandProvider;
import com.brivitra.haiku.android.commandprovider.CommandProviderHost;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.pushnotifications.deeplink.DeepLink;
import com.brivitra.util.EnumUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

/** The Rover workspace opens for its patient on the first page, follows a deep link (or a jumpto command) to the page it names, and back, the drawer's ExitPatient or a jump to another patient with admins in a cart asks before the patient is left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class RoverPatientActivityTest {
    /**
     * Empty fragment registered under the mar key; only its class matters, since the tests compare
     * the displayed menu entry and fragment type.
     */
    public static class MarPage extends Fragment {
    }

    /**
     * Runs after every test so page registrations made by one test don't carry into the next.
     */
    @After
    public void restorePages() {
        PatientHolderActivityTest.restorePages();
    }

    @Test
    public void backWithAdminsInTheCartAsksBeforeLeavingThePatient() throws Exception {
        PatientHolderActivityTest.register("mar", MarPage.class);
        PatientHolderActivityTest.register("flowsheets", PatientHolderActivityTest.FlowsheetsPage.class);
        Intent intent = PatientHolderActivityTest.patientIntent(RoverPatientActivity.class);

        // setup takes the activity through create, start and resume; idling the looper afterwards
        // lets the first page's fragment transaction run.
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(MenuEntry.MedicationAdministration, activity.getDisplayedPage().getMenuEntry());

        // A deep link for this patient opens the page it names.
        Bundle extras = new Bundle();
        // The link names patient Z100, visit D1 and the flowsheets activity; the last path segment
        // picks the page, which is mapped above.
        extras.putParcelable("DeepLink", new DeepLink("com.brivitra.rover://launch/patient/Z100/visit/D1/activity/flowsheets", "", null, false));
        // True means the activity accepted the event; the displayed page is checked only after the
        // looper is idled.
        assertTrue(activity.onNavigationChangeRequested(new NavigationEvent(new NavigationEntry(MenuEntry.MenuEntryKind.DeepLink), false, extras)));
        ShadowLooper.idleMainLooper();
        assertEquals(MenuEntry.Flowsheets, activity.getDisplayedPage().getMenuEntry());

        MARSession session = new MARSession(activity.getEpicSettings());
        Admin admin = new Admin();
        session.getCart().replaceAllWithAdmins(Collections.singletonList(admin));
        activity.setSession(RoverSessionType.MAR, session);

        // With one admin in the cart, back does not finish the activity but shows
        // ConfirmExitDialog, found under its CLASS_NAME tag.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        ConfirmExitDialog dialog = (ConfirmExitDialog) activity.getSupportFragmentManager().findFragmentByTag(ConfirmExitDialog.CLASS_NAME);
        assertNotNull(dialog);

        // Confirming drops the cart's admins; the drawer's ExitPatient then leaves the patient.
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(session.getCart().getAdmins().isEmpty());
        // ExitPatient is picked by its title's index in the drawer; with the cart now empty the
        // activity finishes at once, with no dialog.
        activity.getSideNavigation().choose(activity.getSideNavigation().getTitles().indexOf("ExitPatient"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jumpToCommandOpensTheNamedPageOfThePatient() throws Exception {
        PatientHolderActivityTest.register("mar", MarPage.class);
        PatientHolderActivityTest.register("brain", PatientHolderActivityTest.BrainPage.class);
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, PatientHolderActivityTest.patientIntent(RoverPatientActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // Minimal host giving the command the activity, its settings, patient Z100 and encounter
        // D1; no fragment host is given.
        CommandProviderHost host = new CommandProviderHost() {
            public Object getFragmentHost() { return null; }
            public EpicSettings getEpicSettings() { return activity.getEpicSettings(); }
            public String getPatientID() { return "Z100"; }
            public String getEncounterDAT() { return "D1"; }
            public Activity getActivity() { return activity; }
        };

        // The jumpto command is looked up by its string value among the command types.
        CommandProvider jumpTo = EnumUtils.findByValue(CommandProvider.CommandType.class, "jumpto").getCommandProvider();
        Map<String, String> parameters = Collections.singletonMap("activity", "brain");
        assertTrue(jumpTo.canHandle(parameters, host));
        jumpTo.execute(parameters, host);
        ShadowLooper.idleMainLooper();
        assertEquals(MenuEntry.Brain, activity.getDisplayedPage().getMenuEntry());

        // A jump to another patient with admins in the cart waits for the confirmation, then opens
        // that patient's link.
        MARSession session = new MARSession(activity.getEpicSettings());
        session.getCart().replaceAllWithAdmins(Collections.singletonList(new Admin()));
        activity.setSession(RoverSessionType.MAR, session);
        // Z200 differs from the open patient, so with admins in the cart no activity starts until
        // the dialog is confirmed.
        jumpTo.execute(Collections.singletonMap("patientID", "Z200"), host);
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        ConfirmExitDialog dialog = (ConfirmExitDialog) activity.getSupportFragmentManager().findFragmentByTag(ConfirmExitDialog.CLASS_NAME);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After confirming, the started intent's data URI names the new patient.
        assertEquals("Z200", OpenPatientUriParser.getPatientId(Shadows.shadowOf(activity).getNextStartedActivity().getData()));
    }

    @Test
    public void aPageAskedForAfterTheUserLeftTheAppShowsWhenTheyComeBack() throws Exception {
        PatientHolderActivityTest.register("mar", MarPage.class);
        PatientHolderActivityTest.register("brain", PatientHolderActivityTest.BrainPage.class);
        ActivityController<RoverPatientActivity> controller = Robolectric.buildActivity(RoverPatientActivity.class, PatientHolderActivityTest.patientIntent(RoverPatientActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        // Stopping the activity first means the navigation event below reaches it while it isn't
        // started.
        controller.pause().stop();

        // Dispatched straight to the stopped activity; the checks below show the request is kept
        // and the Brain page is shown once the activity is resumed, not dropped.
        new NavigationEvent(new NavigationEntry(MenuEntry.Brain), false, null).dispatch(controller.get());
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(MenuEntry.Brain, controller.get().getDisplayedPage().getMenuEntry());
        // Checks the fragment in the content frame too, not only the menu entry the activity
        // reports.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame) instanceof PatientHolderActivityTest.BrainPage);
    }
}
