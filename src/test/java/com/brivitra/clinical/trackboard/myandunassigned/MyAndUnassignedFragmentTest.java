/*
 * Signs in against a stub server, opens the user drawer, selects its trackboard entry and waits
 * for the list, then swipes rows and reads the requests the server logged. settle advances the
 * main looper until a named trackboard request is logged, keeps running it briefly so the reply is
 * applied, lays the list out at a fixed size and returns that request's body. rows reads the
 * laid-out list as text, header rows included, so one list comparison checks both section counts
 * and order. Each test sets the server field through open and tearDown stops it.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.rover.user.UserDrawerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The home drawer's trackboard lists the user's and the unassigned patients (GetEDPatientList); a swipe assigns or unassigns a patient, and the snackbar's undo takes it back; a refused change shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class MyAndUnassignedFragmentTest {
    /**
     * Created by open and stopped by tearDown after each test, including one whose assertions
     * fail.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the drawer, selects the entry keyed trackboard and polls until the list has at least
     * four items, which in the resource data are a header and a patient in each of the two
     * sections.
     */
    private RecyclerView open(Path data) throws Exception {
        server = new StubServer(data, 0).start();
        OpenPatientTest.signIn(server);
        UserDrawerActivity drawer = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        // Every entry with the key is selected; the loop does not stop at the first match.
        for (NavigationEntry entry : drawer.getMenuEntries()) {
            if ("trackboard".equals(entry.getKey())) {
                drawer.onMenuEntrySelected(entry, null);
            }
        }
        RecyclerView list = null;
        for (int i = 0; i < 1000 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() < 4); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            list = drawer.findViewById(R.id.trackboardList);
        }
        return list;
    }

    /** Runs the app until the server has the named request, and lays the list out; gives the request's body. */
    private String settle(RecyclerView list, String command) throws Exception {
        // idleFor moves the looper's clock 20 ms per poll, so delayed main-thread tasks run as
        // well as queued ones.
        for (int i = 0; i < 1000 && body(command) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The reply reaches the app on the connection's thread after the server has logged it.
        for (int i = 0; i < 60; i++) {
            // Sixty rounds of 10 ms sleep and 20 ms looper time give about 0.6 s of real time and
            // 1.2 s of looper time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A fixed 720 by 1200 layout rebinds the rows so rows reads their updated names and order.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return body(command);
    }

    /**
     * Returns the body of the first logged request with the full command name, or null if none; a
     * repeated command gives the earlier body.
     */
    private String body(String command) {
        for (String[] request : server.getLog()) {
            if (request[0].equals("Epic.Mobile.Trackboard." + command)) {
                return request[1];
            }
        }
        return null;
    }

    /**
     * Reads each attached row's patient name; a row without a name view is itself read as a
     * TextView, which is how header texts such as My patients (1) appear.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.trackboardPatientName);
            rows.add(String.valueOf((name != null ? name : (TextView) row).getText()));
        }
        return rows;
    }

    /** Drags the row to the list's left edge, as the user's swipe does. */
    private static void swipe(RecyclerView list, int position) {
        // position is an index among attached child views, not an adapter position.
        View row = list.getChildAt(position);
        // Starts 1 px inside the row's right edge, at its vertical middle.
        float x = row.getRight() - 1;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart each cover a tenth of x and end at 0; from x = 719 they go to
            // 647.1, 575.2 and on down to 0.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        // The up lands at the left edge 110 ms after the down, 10 ms after the last move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
    }

    @Test
    public void aSwipeAssignsTheUnassignedPatientAndUndoTakesItBack() throws Exception {
        RecyclerView list = open(Paths.get(getClass().getResource("/trackboard").toURI()));
        settle(list, "GetEDPatientList");
        // Each header shows its section's count: one assigned patient and one unassigned.
        assertEquals(List.of("My patients (1)", "Able, Ann", "Unassigned (1)", "Baker, Bob"), rows(list));

        // Child 3 is Baker, Bob, the unassigned patient, so the swipe asks to assign.
        swipe(list, 3);
        assertTrue(settle(list, "MyAndUnassignedSaveTreatmentTeam").contains("\"Action\":\"Assign\""));
        // Baker moves under My patients and both header counts change with him.
        assertEquals(List.of("My patients (2)", "Able, Ann", "Baker, Bob", "Unassigned (0)"), rows(list));
        View root = list.getRootView();
        assertEquals("Assigned Baker, Bob", ((TextView) root.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // The snackbar's action is the undo.
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The undo request carries T-77 as its Message, and the list returns to its first state.
        assertTrue(settle(list, "UndoTreatmentTeam").contains("\"Message\":\"T-77\""));
        assertEquals(List.of("My patients (1)", "Able, Ann", "Unassigned (1)", "Baker, Bob"), rows(list));
    }

    @Test
    public void aRefusedUnassignKeepsThePatientAndOffersNoUndo() throws Exception {
        // A temporary folder reuses the resource's patient list but answers the save with an error
        // message.
        Path data = Files.createTempDirectory("trackboard");
        Path given = Paths.get(getClass().getResource("/trackboard").toURI());
        Files.copy(given.resolve("Epic.Mobile.Trackboard.GetEDPatientList.json"), data.resolve("Epic.Mobile.Trackboard.GetEDPatientList.json"));
        Files.write(data.resolve("Epic.Mobile.Trackboard.MyAndUnassignedSaveTreatmentTeam.json"), "{\"ErrorMessage\":\"Not on the team\"}".getBytes());
        RecyclerView list = open(data);
        settle(list, "GetEDPatientList");

        // Child 1 is Able, Ann, under My patients, so the swipe asks to unassign.
        swipe(list, 1);
        assertTrue(settle(list, "MyAndUnassignedSaveTreatmentTeam").contains("\"Action\":\"Unassign\""));
        // The refused change leaves both sections as they were loaded.
        assertEquals(List.of("My patients (1)", "Able, Ann", "Unassigned (1)", "Baker, Bob"), rows(list));
        // No snackbar action is shown, so there is nothing to undo.
        assertEquals(null, list.getRootView().findViewById(com.google.android.material.R.id.snackbar_action));
        // The server's error message is shown as a toast.
        assertEquals("Not on the team", ShadowToast.getTextOfLatestToast());
    }
}
