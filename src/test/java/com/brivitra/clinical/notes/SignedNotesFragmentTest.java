/*
 * Checks one signed-notes page load on its own. A bare FragmentActivity holds a Parent fragment,
 * and the loader is added to the Parent as a child, with patient, encounter, department and two
 * numbers as arguments. The test pumps the main looper until the Parent's callback fires. It then
 * checks the request the stub server logged, the page it delivered, and that the loader removed
 * itself.
 */
package com.brivitra.clinical.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.resources.note.entity.SignedNotes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** A signed-notes loader asks the server for its page (offset and count) and hands the page to its parent, then leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class SignedNotesFragmentTest {
    /**
     * Gets the page through SignedNotesListener; because the loader is its child fragment, this is
     * where the callback lands.
     */
    public static class Parent extends Fragment implements SignedNotesFragment.SignedNotesListener {
        /**
         * Stays null until the page arrives; the wait loop ends on it.
         */
        SignedNotes loaded;

        @Override
        public void onSignedNotesLoaded(SignedNotes signedNotes) {
            loaded = signedNotes;
        }
    }

    @Test
    public void aPageOfSignedNotesReachesTheParent() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/notes").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Parent parent = new Parent();
        // Added with no container as a view-less fragment; commitNow makes its child manager ready
        // for the next transaction.
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        // With these arguments the request must carry Offset 25 and DepartmentID DEP1. The tag
        // "SignedNotes" is what the final check looks up.
        parent.getChildFragmentManager().beginTransaction()
                .add(Fragment.instantiate(activity, SignedNotesFragment.class.getName(),
                        SignedNotesFragment.createArguments("Z100", "D1", "DEP1", 25, 25)), "SignedNotes")
                .commitNow();
        // Up to 1000 rounds of a 5 ms sleep plus a looper drain, ending as soon as the callback
        // has set loaded.
        for (int i = 0; i < 1000 && parent.loaded == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        // The page request is taken as the last request the server logged.
        String request = server.getLog().get(server.getLog().size() - 1)[1];
        assertTrue(request, request.contains("\"Offset\":25") && request.contains("\"DepartmentID\":\"DEP1\""));
        assertEquals(2, parent.loaded.Summaries.length);
        assertEquals("H&P", parent.loaded.Summaries[1].NoteTypeTitle);
        // This stub page reports IsComplete false, and the loader still removes itself afterwards.
        assertFalse(parent.loaded.IsComplete);
        // A null lookup under the tag shows the loader left the parent's child manager after
        // delivering.
        assertNull(parent.getChildFragmentManager().findFragmentByTag("SignedNotes"));
    }
}
