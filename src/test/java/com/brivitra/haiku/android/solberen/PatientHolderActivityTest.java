/*
 * Covers PatientHolderActivity opening for a patient passed in intent extras. It also moves
 * between pages by side navigation and by navigation events, closes its patient context, survives
 * recreation, and checks the patient URIs of OpenPatientUriParser. Pages come from fragment
 * classes registered under route keys in the shared NavigationDetails registry. replace records
 * what each key held the first time, and restorePages writes those entries back after each test;
 * OpenPatientTest also calls it. patientIntent sets up a session on a localhost connection that is
 * never connected, so the workspace runs without a server.
 */
package com.brivitra.haiku.android.solberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.FeatureScreens;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.PageEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

/** The workspace opens for the patient it is given, shows its first page and moves between the feature pages (side navigation, navigation events). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PatientHolderActivityTest {
    /**
     * An empty page class, recognised in the content frame only by instanceof.
     */
    public static class FlowsheetsPage extends Fragment {
    }

    public static class BrainPage extends Fragment {
    }

    /** The feature pages that register replaced, put back by restorePages(): the registry is shared by the test classes of a run. */
    private static final java.util.Map<String, NavigationDetails> replaced = new java.util.HashMap<>();

    /**
     * Only the route name and the fragment class are given. replace takes its key from getKey on
     * the resulting details.
     */
    public static void register(String key, Class<? extends Fragment> page) {
        replace(new NavigationDetails() {
            @Override
            public String getRouteName() {
                return key;
            }

            @Override
            public Class<? extends Fragment> getFragmentClass() {
                return page;
            }
        });
    }

    /** Registers the page until restorePages() puts back what its key had. */
    public static void replace(NavigationDetails details) {
        // Registering the built-in screens first lets forKey see the key's real previous entry, so
        // restorePages puts that entry back instead of removing the key.
        FeatureScreens.registerAll();
        // Keys are stored lowercased, matching how restorePages writes them back into the
        // registry.
        String key = details.getKey().toLowerCase();
        // Only the first replacement of a key records the old entry, so replacing a key twice
        // still restores the original one.
        if (!replaced.containsKey(key)) {
            replaced.put(key, NavigationDetails.forKey(key));
        }
        NavigationDetails.register(details);
    }

    @After
    public void restore() {
        restorePages();
    }

    /** Puts back what each replaced key had; a key that had no page loses it again. */
    @SuppressWarnings("unchecked")
    public static void restorePages() {
        try {
            // The registry is a private static field reached by reflection, hence get(null).
            java.lang.reflect.Field field = NavigationDetails.class.getDeclaredField("registry");
            field.setAccessible(true);
            java.util.Map<String, NavigationDetails> registry = (java.util.Map<String, NavigationDetails>) field.get(null);
            synchronized (NavigationDetails.class) {
                for (java.util.Map.Entry<String, NavigationDetails> entry : replaced.entrySet()) {
                    // A null value means the key was absent before replace, so the added entry is
                    // removed again.
                    if (entry.getValue() != null) {
                        registry.put(entry.getKey(), entry.getValue());
                    } else {
                        registry.remove(entry.getKey());
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails loudly instead of leaving the replaced pages registered.
            throw new AssertionError(e);
        }
        // Cleared so the next test records the previous entries afresh.
        replaced.clear();
    }

    /** Starts a signed-in session and gives the intent opening the workspace for patient Z100, encounter D1. */
    public static Intent patientIntent(Class<?> workspace) throws Exception {
        // No server takes part: the connection is never connected, and the patient and encounter
        // travel as intent extras.
        EpicSettings settings = new EpicSettings(new EpicSettings((EpicSettings) null));
        settings.setSessionTimeout(900);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(new Connection(new URL("http://localhost/")), settings));
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        return new Intent(RuntimeEnvironment.getApplication(), workspace)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
    }

    @Test
    public void opensForThePatientAndMovesBetweenPages() throws Exception {
        register("flowsheets", FlowsheetsPage.class);
        register("brain", BrainPage.class);
        // The registry is shared by the test classes of a run: an earlier one may have registered
        // "mar" with a title id that names no string.
        register("mar", Fragment.class);
        Intent intent = patientIntent(PatientHolderActivity.class);

        PatientHolderActivity activity = Robolectric.buildActivity(PatientHolderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Z100", activity.getPatient().getID());
        // Opening the workspace makes the application context a patient context. The later asserts
        // check that it ends.
        assertTrue(activity.getEpicApplicationContext().isContextType(ContextType.PATIENT));
        assertEquals("Z100", activity.getPatientContext().getPatient().getID());
        assertEquals(activity.getSelectedPage(), activity.getDisplayedPage());
        assertNotNull(activity.findViewById(com.brivitra.clinical.components.ViewIds.patientContent));
        assertNotNull(activity.findPage(MenuEntry.Brain));
        // A link for a patient resolves to the Rover workspace built on this one.
        Intent link = OpenPatientUriParser.resolveIntent(activity, OpenPatientUriParser.patientUri("Z100", "D1"));
        assertEquals(com.brivitra.clinical.components.activities.RoverPatientActivity.class.getName(), link.resolveActivity(activity.getPackageManager()).getClassName());

        // choose takes a position in the page array, and indexOf gives the Flowsheets page's
        // position there.
        activity.getSideNavigation().choose(java.util.Arrays.asList(activity.getFragments()).indexOf(activity.findPage(MenuEntry.Flowsheets)));
        ShadowLooper.idleMainLooper();
        assertEquals(MenuEntry.Flowsheets, activity.getDisplayedPage().getMenuEntry());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame) instanceof FlowsheetsPage);

        // A navigation event dispatched to the activity selects Brain and swaps the content frame,
        // the same as side navigation does.
        new NavigationEvent(new NavigationEntry(MenuEntry.Brain), false, null).dispatch(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(MenuEntry.Brain, activity.getSelectedPage().getMenuEntry());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame) instanceof BrainPage);
        // The side navigation lists the Brain page under the title "Brain".
        assertTrue(activity.getSideNavigation().getTitles().contains("Brain"));

        // Leaving the patient closes the patient context and the workspace.
        activity.onPageRequested(new PageEntry(MenuEntry.MenuEntryKind.ExitPatient), null);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getEpicApplicationContext().isContextType(ContextType.PATIENT));

        // Back out of a workspace ends the patient context it made too.
        ActivityController<PatientHolderActivity> second = Robolectric.buildActivity(PatientHolderActivity.class, intent).setup();
        assertTrue(second.get().getEpicApplicationContext().isContextType(ContextType.PATIENT));
        second.get().onBackPressed();
        assertTrue(second.get().isFinishing());
        // The context is asserted closed only after pause and stop have run, not right after
        // onBackPressed.
        second.pause().stop();
        assertFalse(second.get().getEpicApplicationContext().isContextType(ContextType.PATIENT));
    }

    /** A workspace recreated with its patient (the device turned) still moves between pages from its side navigation. */
    @Test
    public void aRecreatedWorkspaceStillMovesBetweenPages() throws Exception {
        register("flowsheets", FlowsheetsPage.class);
        register("brain", BrainPage.class);
        register("mar", Fragment.class);
        ActivityController<PatientHolderActivity> controller = Robolectric.buildActivity(PatientHolderActivity.class, patientIntent(PatientHolderActivity.class)).setup();
        ShadowLooper.idleMainLooper();

        // recreate replaces the activity with a new instance, so controller.get() below returns
        // the new one.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        PatientHolderActivity activity = controller.get();
        // The new instance's side navigation must still drive the content frame.
        activity.getSideNavigation().choose(java.util.Arrays.asList(activity.getFragments()).indexOf(activity.findPage(MenuEntry.Flowsheets)));
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame) instanceof FlowsheetsPage);
    }

    @Test
    public void patientLinksCarryThePatientEncounterPageAndSource() {
        Bundle extras = new Bundle();
        extras.putString("orderID", "42");
        // Built with an empty encounter ID and a query extra. The asserts show that the empty
        // string comes back as empty, not as null, and that the extra survives as a query
        // parameter.
        Uri link = OpenPatientUriParser.buildUri(MenuEntry.Flowsheets, "Z100", "", OpenPatientSource.Barcoding, extras);

        assertEquals("Z100", OpenPatientUriParser.parsePatientIds(link).first);
        assertEquals("", OpenPatientUriParser.parsePatientIds(link).second);
        assertEquals("flowsheets", OpenPatientUriParser.getTargetEntryKey(link));
        assertEquals(OpenPatientSource.Barcoding, OpenPatientUriParser.parseOpenPatientSource(link, OpenPatientSource.Unspecified));
        assertEquals("42", link.getQueryParameter("orderID"));

        Uri visit = OpenPatientUriParser.patientUri("Z100", "D1");
        assertEquals("D1", OpenPatientUriParser.parsePatientIds(visit).second);
        assertNull(OpenPatientUriParser.getTargetEntryKey(visit));
        // When the link carries no source, the default passed in is returned.
        assertEquals(OpenPatientSource.PatientList, OpenPatientUriParser.parseOpenPatientSource(visit, OpenPatientSource.PatientList));
        // A link with the https scheme is not parsed as a patient link and yields null.
        assertNull(OpenPatientUriParser.parsePatientIds(Uri.parse("https://launch/patient/Z100")));
    }
}
