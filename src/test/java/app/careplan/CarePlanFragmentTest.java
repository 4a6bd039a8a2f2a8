package app.careplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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

import java.nio.file.Paths;

import app.res.ViewIds;
import stubs.server.StubServer;

/** The care plan page of the patient workspace loads the encounter's care plan and lists its problems under their priorities; a goal of a read-only plan opens read-only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class CarePlanFragmentTest {
    @Test
    public void theCarePlanPageShowsTheServersProblems() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/careplan").toURI()), 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server);
        // A server login keeps data for offline use; the plan is then locked when the server lacks MOBILE_CARE_PLANS_OFFLINE.
        ((HaikuApplication) RuntimeEnvironment.getApplication()).setCacheEnabled(true);
        settings.setAccessibility(HaikuSecurityPoint.CarePlan, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        // A read-only encounter shows the plan's banner above the problems.
        Encounter encounter = new Encounter("D1");
        encounter.setReadOnlyReason("ReadOnly");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", encounter);
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();

        new NavigationEvent(new NavigationEntry(MenuEntry.CarePlan), false, null).dispatch(activity);
        RecyclerView rows = null;
        for (int i = 0; i < 1000 && (rows == null || rows.getAdapter() == null || rows.getAdapter().getItemCount() < 4); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            rows = activity.findViewById(ViewIds.problemList);
        }
        server.stop();

        assertTrue(server.getLog().get(0)[1], server.getLog().get(0)[1].contains("\"EncounterDAT\":\"D1\""));
        // The High label, its problem, the not-set label and the problem without a priority.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("High", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.priorityLabelTitle)).getText().toString());
        assertEquals("Impaired mobility", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.problemName)).getText().toString());
        assertEquals("Risk for falls", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(ViewIds.problemName)).getText().toString());

        // The plan is read-only (the server lacks MOBILE_CARE_PLANS_OFFLINE): the problem's goal still opens, read-only.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.goalActions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View goalName = activity.findViewById(ViewIds.goalName);
        assertTrue(goalName.isShown());
        assertFalse(goalName.isEnabled());
        assertEquals("Walks 50 feet", ((TextView) activity.findViewById(ViewIds.goalTitle)).getText().toString());
    }
}
