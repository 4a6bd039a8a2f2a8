package com.brivitra.clinical.mar.massimmunization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brivitra.clinical.blood.BloodHostFragmentTest;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import androidx.fragment.app.Fragment;
import stubs.server.StubServer;

/** Mass immunization: the patient's page loads the MAR as an immunization session and lists the immunization orders. */
@RunWith(RobolectricTestRunner.class)
public class MassImmunizationTest {
    @After
    public void restorePages() {
        PatientHolderActivityTest.restorePages();
    }

    @Test
    public void theMassImmunizationPageListsTheImmunizationOrders() throws Exception {
        StubServer server = new StubServer(Paths.get("src/test/resources/massimmunization"), 0).start();
        PatientHolderActivityTest.register("mar", Fragment.class);
        OpenPatientTest.signIn(server).setAccessibility(HaikuSecurityPoint.MassImmunization, AccessLevel.Enabled);
        RoverPatientActivity workspace = BloodHostFragmentTest.openPage("massimmunization");
        View root = workspace.getWindow().getDecorView();
        for (int i = 0; i < 1000 && !BloodHostFragmentTest.shows(root, "Influenza vaccine 0.5 mL"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        assertEquals(MenuEntry.MassImmunization, workspace.getDisplayedPage().getMenuEntry());
        assertTrue(server.getLog().get(0)[0], server.getLog().stream().anyMatch(r -> r[0].endsWith("MAR.LoadMAR") && r[1].contains("Z100")));
        assertTrue(BloodHostFragmentTest.shows(root, "Influenza vaccine 0.5 mL"));
    }
}
