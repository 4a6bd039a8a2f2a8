package com.brivitra.clinical.blood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.file.Paths;
import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import stubs.server.StubServer;

/** The blood page of the patient's chart loads the patient's MAR as a blood session and lists its blood orders. */
@RunWith(RobolectricTestRunner.class)
public class BloodHostFragmentTest {
    @After
    public void restorePages() {
        PatientHolderActivityTest.restorePages();
    }

    /** Opens patient Z100/D1's workspace (the user signed in) and its page of the key. */
    public static RoverPatientActivity openPage(String key) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", new Patient("45 y", "Z100", "1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false))
                .putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity workspace = Robolectric.buildActivity(RoverPatientActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        workspace.openPage(workspace.findPageByKey(key), null);
        return workspace;
    }

    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void theBloodPageListsTheBloodOrders() throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies");
        StubServer server = new StubServer(Paths.get("src/test/resources/blood"), 0).start();
        PatientHolderActivityTest.register("mar", Fragment.class);
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BPAM_V2\"]}", ServerInfo.class))
                .setAccessibility(HaikuSecurityPoint.Blood, AccessLevel.Enabled);
        RoverPatientActivity workspace = openPage("blood");
        View root = workspace.getWindow().getDecorView();
        for (int i = 0; i < 1000 && !shows(root, "Transfuse red blood cells"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        assertEquals(MenuEntry.BloodAdministration, workspace.getDisplayedPage().getMenuEntry());
        assertTrue(server.getLog().get(0)[0], server.getLog().stream().anyMatch(r -> r[0].endsWith("MAR.LoadMAR") && r[1].contains("Z100")));
        assertTrue(shows(root, "Transfuse red blood cells"));
    }
}
