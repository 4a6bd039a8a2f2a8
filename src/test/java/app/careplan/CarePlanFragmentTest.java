/*
 * Tests the patient workspace's care plan page under Robolectric, with a stub server fed from a
 * resource folder for each test. openCarePlan signs in, enables caching and care plan access,
 * starts the workspace activity on the given encounter and navigates to the care plan. It then
 * waits until the problem list holds at least four rows. The tests read rows through their view
 * holders, click through to goals or interventions, or drive the New problem search dialog.
 * Requests are checked in the server's log after it stops.
 */
package app.careplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.res.StringIds;
import app.res.ViewIds;
import stubs.server.StubServer;

/** The care plan page of the patient workspace loads the encounter's care plan and lists its problems under their priorities; a goal of a read-only plan opens read-only; a new problem is searched on the server and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class CarePlanFragmentTest {
    /** Signs in against the server, opens the patient's care plan page on the encounter and waits for its four problem rows. */
    private static RoverPatientActivity openCarePlan(StubServer server, Encounter encounter) throws Exception {
        // The returned settings are used below to grant CarePlan access.
        EpicSettings settings = OpenPatientTest.signIn(server);
        // A server login keeps data for offline use; the plan is then locked when the server lacks MOBILE_CARE_PLANS_OFFLINE.
        ((HaikuApplication) RuntimeEnvironment.getApplication()).setCacheEnabled(true);
        settings.setAccessibility(HaikuSecurityPoint.CarePlan, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", encounter);
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();

        new NavigationEvent(new NavigationEntry(MenuEntry.CarePlan), false, null).dispatch(activity);
        // The list, its adapter and its rows all appear asynchronously, so all three are part of
        // the condition; each resource folder used here yields at least four rows.
        waitFor(() -> activity.findViewById(ViewIds.problemList) != null && ((RecyclerView) activity.findViewById(ViewIds.problemList)).getAdapter() != null
                && ((RecyclerView) activity.findViewById(ViewIds.problemList)).getAdapter().getItemCount() >= 4);
        return activity;
    }

    /**
     * Polls up to 1000 times with a 5 ms sleep and a looper idle, then asserts the condition, so a
     * condition that never holds fails here with no later null dereference.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theCarePlanPageShowsTheServersProblems() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/careplan").toURI()), 0).start();
        // A read-only encounter shows the plan's banner above the problems.
        Encounter encounter = new Encounter("D1");
        encounter.setReadOnlyReason("ReadOnly");
        RoverPatientActivity activity = openCarePlan(server, encounter);
        RecyclerView rows = activity.findViewById(ViewIds.problemList);
        server.stop();

        // The first request the server logged must name encounter D1.
        assertTrue(server.getLog().get(0)[1], server.getLog().get(0)[1].contains("\"EncounterDAT\":\"D1\""));
        // The High label, its problem, the not-set label and the problem without a priority.
        assertEquals(4, rows.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so these
        // reads depend on all four rows being bound.
        assertEquals("High", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.priorityLabelTitle)).getText().toString());
        assertEquals("Impaired mobility", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.problemName)).getText().toString());
        assertEquals("Risk for falls", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(ViewIds.problemName)).getText().toString());

        // The plan is read-only (the server lacks MOBILE_CARE_PLANS_OFFLINE): the problem's goal still opens, read-only.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idling lets the clicked problem's page open before its goal is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View goal = activity.findViewById(ViewIds.goalActions);
        // A zero width or height would mean the goal view was never laid out, so a real tap could
        // not hit it.
        assertTrue("the goal has a size to tap", goal.getWidth() > 0 && goal.getHeight() > 0);
        goal.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View goalName = activity.findViewById(ViewIds.goalName);
        // The goal name is on screen but disabled, which is how the read-only goal shows.
        assertTrue(goalName.isShown());
        assertFalse(goalName.isEnabled());
        assertEquals("Walks 50 feet", ((TextView) activity.findViewById(ViewIds.goalTitle)).getText().toString());
    }

    /** A problem the server sends without a priority is listed last, under the not-set label. */
    @Test
    public void aProblemWithoutAPriorityIsListedAsNotSet() throws Exception {
        // Serves from a folder whose care plan has a problem without a priority.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/careplan-nopriority").toURI()), 0).start();
        RoverPatientActivity activity = openCarePlan(server, new Encounter("D1"));
        RecyclerView rows = activity.findViewById(ViewIds.problemList);
        server.stop();

        assertEquals(4, rows.getAdapter().getItemCount());
        // The label text comes from the app's string resource, so the check follows that resource.
        assertEquals(activity.getString(StringIds.not_set), ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(ViewIds.priorityLabelTitle)).getText().toString());
        assertEquals("Risk for falls", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(ViewIds.problemName)).getText().toString());
    }

    /** A goal's intervention that the server sends without a frequency or a variance opens in the intervention editor. */
    @Test
    public void anInterventionWithoutAFrequencyOrVarianceOpensInItsEditor() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/careplan-intervention").toURI()), 0).start();
        RoverPatientActivity activity = openCarePlan(server, new Encounter("D1"));
        RecyclerView rows = activity.findViewById(ViewIds.problemList);
        // Row 1 is the problem; clicking it opens its goals and interventions.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View intervention = activity.findViewById(ViewIds.interventionName);
        assertEquals("Assist with walking", ((TextView) intervention).getText().toString());
        ((View) intervention.getParent()).findViewById(ViewIds.rowAction).performClick();
        // Clicking the row action beside the intervention name opens the editor once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();

        TextView name = activity.findViewById(ViewIds.intervention_displayname_textview);
        assertTrue(name.isShown());
        assertEquals("Assist with walking", name.getText().toString());
    }

    /** The toolbar's New problem searches the server's problem templates for the typed text; the chosen one is added to the plan, saved and shown. */
    @Test
    public void aProblemFoundByTheServerSearchIsAddedAndSaved() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/careplan").toURI()), 0).start();
        RoverPatientActivity activity = openCarePlan(server, new Encounter("D1"));
        Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);
        // performIdentifierAction returns whether the item handled the action; 0 passes no flags.
        assertTrue("the New problem item", toolbar.getMenu().performIdentifierAction(ViewIds.menuNewProblem, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The search opens as a dialog, taken as the latest one Robolectric recorded.
        EditText search = ShadowDialog.getLatestDialog().findViewById(ViewIds.search_text);
        search.setText("pain");
        // The template list is taken as the third child of the search field's parent, so this
        // lookup depends on the dialog's layout order.
        RecyclerView templates = (RecyclerView) ((ViewGroup) search.getParent()).getChildAt(2);
        // The typed term reaches the server, and the wait holds once the list shows the two
        // templates returned.
        waitFor(() -> templates.getAdapter().getItemCount() == 2);
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("SearchRecords") && r[1].contains("\"SearchTerm\":\"pain\"")
                && r[1].contains("\"Context\":\"CarePlanProblemTemplateSelection\"")));
        // Measuring and laying out by hand makes the list bind its rows, so getChildAt(0) exists
        // to click.
        templates.measure(0, 0);
        templates.layout(0, 0, 480, 800);
        templates.getChildAt(0).performClick();

        // The problem tabs appear once the chosen problem has been saved and opened.
        waitFor(() -> activity.findViewById(ViewIds.problemTabs) != null);
        server.stop();
        // The save must pair care plan record CP1 with template PT10, in exactly this JSON form.
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("SaveCarePlan") && r[1].contains("\"NewProblems\":[{\"CarePlanRecordID\":\"CP1\",\"ProblemTemplateID\":\"PT10\"}]")));
        TabLayout tabs = activity.findViewById(ViewIds.problemTabs);
        assertEquals("Acute pain", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }
}
