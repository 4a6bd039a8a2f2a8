/*
 * Drives the due-time dialog in a Robolectric test against a stub server replaying the opened
 * MAR's replies. The test reads the session from the MAR host fragment and attaches its own Host
 * fragment carrying that session. It then shows the dialog from that Host's child fragment
 * manager. Each show idles the main looper and measures and lays out the window by hand, so the
 * time rows can be counted and clicked. The Host's fields record each callback, and the assertions
 * read them.
 */
package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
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

import java.util.ArrayList;
import java.util.Date;

import stubs.server.StubServer;

/**
 * The due time chooser (DueTimeSelectionDialog): nothing in the code opens it (no page implements
 * its Host), so the test starts it over the open MAR for Cefazolin's due dose: it lists the due
 * time with its action and a row for a new time; a tapped row goes to the host and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DueTimeSelectionDialogTest {
    /**
     * Gives the stub server's reply files a per-test directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started inside the test itself; tearDown stops it after each test.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The test's page under the dialog: the MAR's session, and what the dialog told it. */
    public static class Host extends Fragment implements DueTimeSelectionDialog.Host {
        /**
         * Set by the test before any dialog is shown, and returned unchanged by getSession.
         */
        MARSession session;
        /**
         * Stays null until a time row is tapped.
         */
        Date selected;
        boolean newTime;

        @Override
        public MARSession getSession() {
            return session;
        }

        @Override
        public void onTimeSelected(Date time) {
            selected = time;
        }

        @Override
        public void onAddNewTime() {
            newTime = true;
        }

        /**
         * Left empty: the test judges closing from the dialog's own state, not from this callback.
         */
        @Override
        public void dismissDialog() {
        }
    }

    @Test
    public void aChosenDueTimeOrANewTimeGoesToTheHost() throws Exception {
        server = new StubServer(OpenMarTest.replies(folder.getRoot().toPath(), "/mar/open"), 0).start();
        RoverPatientActivity activity = OpenMarTest.openMar(server, new ServerInfo());
        // Waiting for Cefazolin's row means the MAR session has loaded before it is read.
        assertNotNull(OpenMarTest.waitForText(activity, "Cefazolin 1 g"));
        Host host = new Host();
        host.session = GiveDoseTest.find(activity.getSupportFragmentManager(), MARHostFragment.class).getSession();
        // commitNow attaches the host at once, so its child fragment manager can show the dialog.
        activity.getSupportFragmentManager().beginTransaction().add(host, "due-time-host").commitNow();
        // The first of O1's next times is the due dose; get(0) throws if none is listed.
        Date due = host.session.getMeds().get("O1").getNext3().get(0);

        DueTimeSelectionDialog dialog = show(host, due);
        ViewGroup rows = dialog.getDialog().findViewById(MarIds.admin_time_list);
        // One row per listed time plus one new-time row: a single time gives 2.
        assertEquals("the due time and the new time", 2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Idling runs the click's posted work, including the dismissal, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(due, host.selected);
        // Closed counts as removing, dialog dropped, or no longer showing.
        assertTrue(dialog.isRemoving() || dialog.getDialog() == null || !dialog.getDialog().isShowing());

        // A fresh dialog; row 1, after the single due time, is the new-time row.
        show(host, due).getDialog().<ViewGroup>findViewById(MarIds.admin_time_list).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.newTime);
    }

    private static DueTimeSelectionDialog show(Host host, Date due) {
        DueTimeSelectionDialog dialog = DueTimeSelectionDialog.newInstance("O1", new ArrayList<>(java.util.List.of(due)));
        dialog.show(host.getChildFragmentManager(), DueTimeSelectionDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        View content = dialog.getDialog().getWindow().getDecorView();
        // 720 wide exactly and at most 1280 high, then laid out at that height, so the rows have
        // sizes before they are read and clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 720, content.getMeasuredHeight());
        return dialog;
    }
}
