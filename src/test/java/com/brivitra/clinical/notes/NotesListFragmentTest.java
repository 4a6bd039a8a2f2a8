/*
 * Drives the notes list end to end against a stub server: it signs in, opens a patient screen,
 * adds a test host fragment, and adds the list fragment into the host's own container as a child.
 * It then pumps the main looper until the list has its rows. The host both supplies that container
 * and receives the selection callback. The test checks the row count, a section header, a signed
 * note's title, that a tap reaches the host, and the offset of the signed-notes request.
 */
package com.brivitra.clinical.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.notes.list.NoteSelectionListener;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.resources.note.entity.NoteSummary;
import com.brivitra.rover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import solberen.summary.ListFragmentBase;
import solberen.summary.lists.sections.types.ListType;
import stubs.server.StubServer;

/** The notes list loads the patient's incomplete and signed notes into their sections; a tap on a note reaches the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class NotesListFragmentTest {
    /**
     * Test host: it gives the list fragment a FrameLayout with the id content_frame to live in,
     * and keeps the note passed to onNoteSelected so the test can see that a row tap reached it
     * through NoteSelectionListener.
     */
    public static class Host extends Fragment implements NoteSelectionListener {
        /**
         * Last note reported by onNoteSelected; it stays null until a row is tapped.
         */
        NoteSummary chosen;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout content = new FrameLayout(inflater.getContext());
            // This id must match the container id used when the list fragment is added as a child
            // below, or that add has nowhere to attach.
            content.setId(R.id.content_frame);
            return content;
        }

        @Override
        public void onNoteSelected(ListType type, NoteSummary noteSummary) {
            // The list type is dropped, so the test checks which note was chosen but not which
            // section it came from.
            chosen = noteSummary;
        }
    }

    @Test
    public void thePatientsNotesAreListedBySection() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/notes").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        // setup() runs the activity through create, start and resume, so fragments can be
        // committed to it at once.
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        Host host = new Host();
        // commitNow builds the host's view synchronously, so content_frame exists when the next
        // transaction adds the list into it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host, "host").commitNow();
        // The list arguments give its title and its two sections in order: incomplete first, then
        // signed. The third argument is null.
        host.getChildFragmentManager().beginTransaction().add(R.id.content_frame, Fragment.instantiate(activity, NotesListFragment.class.getName(),
                ListFragmentBase.createArguments("Notes", new ListType[] {ListType.IncompleteNotes, ListType.SignedNotes}, null))).commitNow();
        RecyclerView rows = null;
        // Polls up to 1000 rounds of a 5 ms sleep plus a main-looper drain. It stops once the list
        // view exists and its adapter reports at least 5 rows. The view is looked up again each
        // round because it may not exist until queued work has run.
        for (int i = 0; i < 1000 && (rows == null || rows.getAdapter().getItemCount() < 5); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            rows = host.getView().findViewById(R.id.sectionList);
        }
        // The server is stopped before the checks; its request log is still read afterwards.
        server.stop();

        // Incomplete header, its note, signed header, two signed notes.
        assertEquals(5, rows.getAdapter().getItemCount());
        // Measuring and laying out the list over 1000 by 2000 pixels makes it bind view holders.
        // findViewHolderForAdapterPosition only returns holders for laid-out positions, so row 4
        // must fit in that height.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Incomplete notes", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // Row 4 is the second signed note. Its row is a LinearLayout whose first child holds the
        // note type title.
        assertEquals("H&P", ((TextView) ((LinearLayout) rows.findViewHolderForAdapterPosition(4).itemView).getChildAt(0)).getText().toString());
        // Row 1 is the only incomplete note, under the first header. Tapping it must pass note N9
        // to the host.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("N9", host.chosen.HnoID);
        // Joins the bodies of the last two logged requests, so the check passes whichever of them
        // carried the signed-notes page. That page must start at offset 0.
        String signedRequest = server.getLog().get(server.getLog().size() - 1)[1] + server.getLog().get(server.getLog().size() - 2)[1];
        assertTrue(signedRequest, signedRequest.contains("\"Offset\":0"));
    }
}
