/*
 * Drives the multi-patient home list against a local server that reads page files copied from test
 * resources, with the current hour written into them. signInToTheList prepares that server and the
 * sign-in settings and must run before the activity is built. Replies arrive off the main thread,
 * so each test polls: it sleeps briefly, drains the main looper and looks again. The first test
 * checks the rows and the tap that opens a patient, and the second checks the settings request
 * sent by the hide-completed action.
 */
package com.brivitra.clinical.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.patientmanagement.patientlist.PatientListFragment;
import com.brivitra.patientmanagement.patientlist.PatientListHostFragment;
import com.brivitra.rover.user.UserDrawerActivity;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.StubServer;

/** With the brain login view the home list is the multi-patient overview: each patient with the tasks due this hour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class BrainPatientListFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theListShowsEachPatientsTasksOfTheHourAndATapOpensTheSchedule() throws Exception {
        StubServer server = signInToTheList();

        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        RecyclerView rows = null;
        // Polls up to 1000 rounds of 5 ms until the list's RecyclerView exists, the server has
        // logged at least three requests and the adapter holds at least three items; on timeout
        // the loop just ends and the checks below fail.
        for (int i = 0; i < 1000 && (rows == null || server.getLog().size() < 3 || rows.getAdapter().getItemCount() < 3); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            PatientListHostFragment host = (PatientListHostFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.rover.R.id.content_frame);
            PatientListFragment list = host != null ? (PatientListFragment) host.getShownFragment() : null;
            rows = list != null && list.getRecyclerAdapter() != null ? (RecyclerView) activity.findViewById(com.brivitra.patientmanagement.ResourceIds.patientRecyclerView) : null;
        }
        // Each log entry is a string array: element 0 is matched against request names in the next
        // test, and element 1 is the body; the last entry is taken as the tasks request.
        String tasks = server.getLog().get(server.getLog().size() - 1)[1];
        assertTrue(tasks, tasks.contains("\"IsMultiPatientBrain\":true") && tasks.contains("Z100") && tasks.contains("Z200"));

        // The tasks request is logged before its reply reaches the rows: lay out until they show it.
        View able = null;
        for (int i = 0; i < 1000 && (able == null || dueNow(able) == 0); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            // The list is measured and laid out by hand at a fixed 720 by 1200 each round so rows
            // get bound; a position that isn't laid out has no view holder and the lookup gives
            // null.
            rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 720, 1200);
            able = rows.findViewHolderForAdapterPosition(1) != null ? rows.findViewHolderForAdapterPosition(1).itemView : null;
        }
        View baker = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Able, Ann", ((TextView) able.findViewById(BrainIds.patient_label)).getText().toString());
        assertEquals(1, dueNow(able));
        assertEquals("Baker, Ben", ((TextView) baker.findViewById(BrainIds.patient_label)).getText().toString());
        assertEquals(2, dueNow(baker));

        // The tap starts an activity; getNextStartedActivity returns its intent, whose data URI
        // carries the patient ID and the target entry key.
        baker.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("Z200", OpenPatientUriParser.getPatientId(opened.getData()));
        assertEquals("brain", OpenPatientUriParser.getTargetEntryKey(opened.getData()));
        server.stop();
    }

    /**
     * The list's hide-completed option, picked as the list's options popup hands it over (its state
     * flipped), saves the opposite of the server's choice: completed tasks shown, it asks to hide them.
     */
    @Test
    public void hideCompletedSavesTheOppositeOfTheServersChoice() throws Exception {
        StubServer server = signInToTheList();

        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        BrainPatientListFragment brain = null;
        // Waits until the brain fragment is found under its view tag and the last logged request
        // ends with GetPatientTasksAndEvents, so the list has asked for its tasks before the menu
        // is used.
        for (int i = 0; i < 1000 && (brain == null || !server.getLog().get(server.getLog().size() - 1)[0].endsWith("GetPatientTasksAndEvents")); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            PatientListHostFragment host = (PatientListHostFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.rover.R.id.content_frame);
            PatientListFragment list = host != null ? (PatientListFragment) host.getShownFragment() : null;
            brain = list != null ? (BrainPatientListFragment) list.getChildFragmentManager().findFragmentByTag("PATIENT_LIST_VIEW_TAG") : null;
        }
        // A further 100 rounds of about 5 ms each let the tasks reply land before the menu action
        // reads the list's state.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first menu action is taken as hide-completed. Its state is flipped by hand, as the
        // options popup would, before handleMenuAction acts on it.
        com.brivitra.patientmanagement.sortmenu.PatientListMenuAction hideCompleted = brain.getMenuActions().get(0);
        hideCompleted.setActive(!hideCompleted.isActive());
        brain.handleMenuAction(hideCompleted);
        String setting = null;
        for (int i = 0; i < 1000 && setting == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            // The whole log is scanned each round, so setting ends up as the body of the last
            // UpdateUserSettings request logged.
            for (String[] request : server.getLog()) {
                setting = request[0].endsWith("UpdateUserSettings") ? request[1] : setting;
            }
        }
        server.stop();
        assertTrue(setting, setting != null && setting.contains("\"Setting\":\"HideCompleted\",\"Value\":\"1\""));
    }

    /** The task type icons shown in the row's current-hour column. */
    private static int dueNow(View row) {
        // Only VISIBLE children count; a row holding three icon views with one hidden or gone
        // counts 2.
        ViewGroup icons = row.findViewById(BrainIds.current_interval_tasks).findViewById(BrainIds.interval_task_layout);
        int shown = 0;
        for (int i = 0; i < icons.getChildCount(); i++) {
            shown += icons.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /** The server stand-in with the schedule and list pages at this hour, signed in with the multi-patient list. */
    private StubServer signInToTheList() throws Exception {
        Path data = folder.getRoot().toPath();
        // Taken once at sign-in, as date, T and two-digit hour, and written over each @HOUR@ so
        // the served schedule falls in the current hour.
        String hour = new SimpleDateFormat("yyyy-MM-dd'T'HH").format(new Date());
        for (String page : new String[] {"/pages/brain", "/pages/brainlist"}) {
            try (java.util.stream.Stream<Path> files = Files.list(Paths.get(getClass().getResource(page).toURI()))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.write(data.resolve(file.getFileName().toString()), new String(Files.readAllBytes(file), "UTF-8").replace("@HOUR@", hour).getBytes("UTF-8"));
                }
            }
        }
        StubServer server = new StubServer(data, 0).start();
        // AndroidViewModelFactory keeps a static instance tied to the Application it was first
        // made for; clearing it by reflection makes the next lookup build one for this test's
        // application instead of reusing an earlier test's.
        java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        EpicSettings settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"E4C_PATIENTLIST_CAPABILITY\"]}", ServerInfo.class));
        // Saved after sign-in and before the tests build the activity, so the home list it opens
        // uses them.
        settings.putSetting("PLLoginListID", "L30");
        settings.putSetting("PLLoginView", "1");
        return server;
    }
}
