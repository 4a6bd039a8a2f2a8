/*
 * Drives the procedure search screen against a stub server that serves the chargecapture pages.
 * After signing in, the activity is opened for patient Z100 and D1, its preference list is
 * awaited, a search is submitted from the keyboard and the single result is picked. The server's
 * request log then shows what the search sent, and the activity's result shows which procedure was
 * returned.
 */
package com.brivitra.chargecapture.procedures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.rover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The procedure search shows the patient's preference lists, searches procedures and returns the chosen one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class ProcedureSearchActivityTest {
    @Test
    public void aSearchedProcedureIsReturned() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/chargecapture").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        ProcedureSearchActivity activity = Robolectric.buildActivity(ProcedureSearchActivity.class,
                ProcedureSearchActivity.createIntent(RuntimeEnvironment.getApplication(), "Z100", "D1")).setup().get();

        RecyclerView prefs = activity.findViewById(R.id.recycler_view);
        // Position 1 must be bound on screen for findViewHolderForAdapterPosition to return it, so
        // the list is awaited before it is read.
        waitFor(() -> prefs.getAdapter().getItemCount() == 2);
        assertEquals("Dressing change, simple", ((TextView) prefs.findViewHolderForAdapterPosition(1).itemView).getText().toString());

        EditText search = activity.findViewById(R.id.edittext_common);
        search.setText("debride");
        // The search starts from the IME search action, not from setting the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = activity.findViewById(R.id.procedure_results);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // Clicking row 0 chooses that procedure and sets the activity's result.
        results.performItemClick(null, 0, 0);
        server.stop();

        // Entry 1 of the log must be the search request; element 1 of an entry is the request
        // body, which also serves as the failure message.
        assertTrue(server.getLog().get(1)[1], server.getLog().get(1)[1].contains("\"SearchTerm\":\"debride\"") && server.getLog().get(1)[1].contains("\"PatientDAT\":\"D1\""));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("11042", ProcedureSearchActivity.getProcedureExtra(shadowOf(activity).getResultIntent()).getCode());
    }

    /**
     * Polls up to 1000 times with 5 ms sleeps (about five seconds), idling the main looper so that
     * server replies posted to it are handled. It returns without failing on timeout and leaves
     * the failure to the assertion that follows.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
