/*
 * Robolectric test of the diagnosis search fragment paging through results. SearchHost, a plain
 * fragment whose view is a frame with the contentFrame id, is added to a patient activity, and the
 * search fragment is placed inside that frame through the host's child manager so the fragment's
 * listener calls reach the host. The test searches, loads a second page through the footer row and
 * picks a row. It then checks the SearchDx requests in the server log for their query and offsets.
 */
package com.brivitra.clinical.orders.dxassoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.view.SearchToolbar;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.model.clinical.diagnosis.AbstractDiagnosis;
import com.brivitra.model.clinical.diagnosis.Diagnosis;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** Searching diagnoses pages through the server's results by offset, and a picked diagnosis reaches the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DxSearchFragmentTest {
    /** Stands for the diagnosis screen that hosts the search. */
    public static class SearchHost extends Fragment implements DxSearchFragment.DxSearchListener {
        /**
         * Set by onDiagnosisSelected; the test reads its ID after the row click.
         */
        Diagnosis picked;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            // The search fragment is added into this id, so the frame must exist before the child
            // transaction commits.
            frame.setId(OrderViewIds.contentFrame);
            return frame;
        }

        @Override
        public void onDiagnosisSelected(Diagnosis diagnosis) {
            picked = diagnosis;
        }

        /**
         * Left empty because the picked row must reach onDiagnosisSelected instead.
         */
        @Override
        public void openDxCalculator(Diagnosis.DxCalculatorRequirement requirement, AbstractDiagnosis diagnosis) {
        }
    }

    @Test
    public void aSearchPagesByOffsetAndThePickReachesTheHost() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/dxsearch").toURI()), 0).start();
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"DX_SEARCH_2018\"]}", ServerInfo.class))
                .setAccessibility(HaikuSecurityPoint.ToDoCarePlan, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        SearchHost host = new SearchHost();
        // commitNow on both transactions makes the host's view exist before the search fragment is
        // placed in its frame.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host, "host").commitNow();
        host.getChildFragmentManager().beginTransaction().add(OrderViewIds.contentFrame, new DxSearchFragment(), "search").commitNow();
        settle();

        SearchToolbar toolbar = activity.findViewById(OrderViewIds.search_toolbar);
        EditText query = findEditText(toolbar);
        query.setText("hypert");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = activity.findViewById(OrderViewIds.results_list);
        // The adapter is set once the first results arrive; up to 1000 settle rounds are allowed
        // for that.
        for (int i = 0; i < 1000 && results.getAdapter() == null; i++) settle();
        // The preference-list match, the two database matches and the load-more footer (9 in all, 2 loaded from the database).
        assertEquals(4, results.getAdapter().getCount());
        // Position 3 is the footer, and clicking its view asks for the next page.
        results.getAdapter().getView(3, null, results).performClick();
        // Waits for the second SearchDx request to be logged, then settles 20 more rounds so its
        // results reach the list.
        for (int i = 0; i < 1000 && searches(server).size() < 2; i++) settle();
        for (int i = 0; i < 20; i++) settle();

        // Position 1 is the first database match, and its pick must reach the host as D1.
        results.performItemClick(null, 1, 1);
        server.stop();
        List<String> asked = searches(server);
        assertEquals(2, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("\"Query\":\"hypert\"") && asked.get(0).contains("\"Offset\":0"));
        // The second page starts at offset 2, the number of rows already loaded from the database,
        // not 3, which would also count the preference-list row.
        assertTrue(asked.get(1), asked.get(1).contains("\"Offset\":2"));
        // The list grows from 4 to 7 rows once the second page is in.
        assertEquals(7, results.getAdapter().getCount());
        assertEquals("D1", host.picked.getDiagnosisID());
    }

    private static List<String> searches(StubServer server) {
        List<String> asked = new ArrayList<>();
        for (String[] request : server.getLog()) {
            // Entries stay in log order, so index 0 is the first search; the first element is
            // matched by its ending and the second, the request body, is kept.
            if (request[0].endsWith("Epic.Mobile.Clinical.Diagnosis.SearchDx")) asked.add(request[1]);
        }
        return asked;
    }

    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct children of the toolbar are searched, and null comes back if none is an
            // EditText.
            if (group.getChildAt(i) instanceof EditText) return (EditText) group.getChildAt(i);
        }
        return null;
    }

    private static void settle() throws Exception {
        Thread.sleep(5);
        // Unlike idleFor in the other files, idle runs only tasks already due and does not advance
        // the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
