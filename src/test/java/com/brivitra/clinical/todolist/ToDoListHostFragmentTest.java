/*
 * Opens the patient workspace for encounter D1 against a stub server loaded from a to-do resource
 * folder, with the to-do access point enabled, and navigates to the to-do page. openToDoList only
 * dispatches the navigation, so each test then calls taskRows, which polls until the list holds
 * the episode and its task and lays it out at a fixed size. Tests then tap rows, fill the task's
 * date and notes dialogs, use the toolbar menu or press back, and poll the server's log for load
 * and save commands. Log entries are read as command at index 0 and body at index 1, and each
 * server is stopped before the assertions.
 */
package com.brivitra.clinical.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import com.brivitra.util.AccessLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** The to-do list page of the patient workspace shows the server's episodes and their tasks, and a tapped task opens its details; its menu reloads the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class ToDoListHostFragmentTest {
    @Test
    public void theToDoPageShowsTheEncountersTasksAndOpensATask() throws Exception {
        // Each test starts its own stub server from the same resource folder.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/todolist").toURI()), 0).start();
        RoverPatientActivity activity = openToDoList(server);
        // taskRows waits for the rows and lays them out, so view holders exist for positions 0 and
        // 1.
        RecyclerView rows = taskRows(activity);
        // Stopping first leaves the log fixed while it is checked.
        server.stop();

        // Two items: the episode header at position 0 and its task at position 1.
        assertEquals(2, rows.getAdapter().getItemCount());
        // The first request carries the encounter D1 the workspace was opened with; its body is
        // the message on failure.
        assertTrue(server.getLog().get(0)[1], server.getLog().get(0)[1].contains("\"EncounterDAT\":\"D1\""));
        assertEquals("Home health", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(ToDoListViewIds.episodeTitle)).getText().toString());
        assertEquals("Check wound dressing", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(ToDoListViewIds.taskName)).getText().toString());

        // A tapped task opens its details.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Runs the click's fragment transaction so the details page exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The host fragment in the content frame swaps its shown child to the task's details.
        ToDoListHostFragment host = (ToDoListHostFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        assertEquals("Check wound dressing", ((TextView) host.getShownFragment().getView().findViewById(ToDoListViewIds.task_title)).getText().toString());
    }

    /** A task completed (its completed date picked) and edited (its notes written) on its details page is saved with the whole list when the nurse leaves the page. */
    @Test
    public void aCompletedAndEditedTaskIsSavedWhenItsPageIsLeft() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/todolist").toURI()), 0).start();
        RoverPatientActivity activity = openToDoList(server);
        taskRows(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ToDoListHostFragment host = (ToDoListHostFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        // Tapping the completed date field opens a date picker dialog fragment tagged
        // COMPLETEDDATEKEY in the host's child fragment manager.
        host.getShownFragment().getView().findViewById(ToDoListViewIds.completed_date_field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("COMPLETEDDATEKEY");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the picker with its preset date fills the completed date, which the save later
        // shows as no longer empty.
        shadowOf(Looper.getMainLooper()).idle();
        // The notes field opens a platform alert dialog holding the notes input.
        host.getShownFragment().getView().findViewById(ToDoListViewIds.notes_field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) notes.findViewById(ToDoListViewIds.notes_input)).setText("Dressing changed");
        // OK with new text both changes the notes and marks the task edited.
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Going back leaves the details page, which triggers the save of the whole list.
        activity.onBackPressed();
        String save = null;
        // Polls up to 1000 rounds of 5 ms for the save command, rescanning the whole log each
        // round; the body kept is the last matching request's.
        for (int i = 0; i < 1000 && save == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] request : server.getLog()) {
                if (request[0].equals("Epic.Mobile.ToDoList.SaveToDoItems")) {
                    save = request[1];
                }
            }
        }
        server.stop();

        // Dirty true flags the changed task, the completed date is no longer empty and the notes
        // go out as a one-item Comment array; the body is the message on failure.
        assertTrue(save, save.contains("\"TaskId\":\"T1\"") && save.contains("\"Dirty\":true") && !save.contains("\"CompletedDate\":\"\"")
                && save.contains("\"Comment\":[\"Dressing changed\"]"));
    }

    /** Notes closed with OK and their text unchanged change nothing, so leaving the task's page saves nothing. */
    @Test
    public void unchangedNotesAreNotSaved() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/todolist").toURI()), 0).start();
        RoverPatientActivity activity = openToDoList(server);
        taskRows(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ToDoListHostFragment host = (ToDoListHostFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        host.getShownFragment().getView().findViewById(ToDoListViewIds.notes_field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK is pressed with the text left as loaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        // Waits until two load or save requests are logged: the initial load plus whatever leaving
        // sends; startsWith also counts load commands with a longer name, so a reload after
        // leaving ends the wait early instead of running the full five seconds.
        for (int i = 0; i < 1000 && server.getLog().stream().filter(r -> r[0].startsWith("Epic.Mobile.ToDoList.LoadToDoItems") || r[0].equals("Epic.Mobile.ToDoList.SaveToDoItems")).count() < 2; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        // No save was sent at all, not even an empty one.
        assertTrue(server.getLog().stream().noneMatch(r -> r[0].equals("Epic.Mobile.ToDoList.SaveToDoItems")));
    }

    /** The list's refresh item, in the page's toolbar once the episodes are there, loads the tasks again. */
    @Test
    public void theListsRefreshItemLoadsItAgain() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/todolist").toURI()), 0).start();
        RoverPatientActivity activity = openToDoList(server);
        // Called only to wait for the episodes, since the refresh item is added once they are
        // loaded.
        taskRows(activity);
        // Counts the loads so far; the test expects exactly one more after the refresh.
        long loads = server.getLog().stream().filter(r -> r[0].equals("Epic.Mobile.ToDoList.LoadToDoItems")).count();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);
        // performIdentifierAction returns true only when the menu has an item with that id and it
        // handled the call.
        assertTrue("the refresh item", toolbar.getMenu().performIdentifierAction(ToDoListViewIds.refreshMenuItem, 0));
        // Polls until the load count changes, up to about five seconds.
        for (int i = 0; i < 1000 && server.getLog().stream().filter(r -> r[0].equals("Epic.Mobile.ToDoList.LoadToDoItems")).count() == loads; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        // Exactly one new load: the refresh does not send two.
        assertEquals(loads + 1, server.getLog().stream().filter(r -> r[0].equals("Epic.Mobile.ToDoList.LoadToDoItems")).count());
    }

    /**
     * Signs in, enables the to-do access point, opens the workspace for encounter D1 and
     * dispatches the to-do navigation; it returns without waiting, so callers follow it with
     * taskRows.
     */
    private static RoverPatientActivity openToDoList(StubServer server) throws Exception {
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setAccessibility(HaikuSecurityPoint.ToDoCarePlan, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();

        new NavigationEvent(new NavigationEntry(MenuEntry.ToDoList), false, null).dispatch(activity);
        return activity;
    }

    /** Waits for the page's list to hold the episode and its task, then lays it out. */
    private static RecyclerView taskRows(RoverPatientActivity activity) throws Exception {
        RecyclerView rows = null;
        // Polls until the list holds at least two items, finding it again each round because the
        // page's view is created later.
        for (int i = 0; i < 1000 && (rows == null || rows.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
            rows = page != null && page.getView() != null ? page.getView().findViewById(ToDoListViewIds.taskRecyclerView) : null;
        }
        // An explicit measure and layout at 480 by 800 makes the list create and bind its row
        // views, which the tests then reach by adapter position.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }
}
