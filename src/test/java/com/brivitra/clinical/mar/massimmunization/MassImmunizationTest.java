package com.brivitra.clinical.mar.massimmunization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.brivitra.clinical.blood.BloodHostFragmentTest;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medhome.MedHomeTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.clinical.model.mar.Admin;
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

/** Mass immunization: the patient's page loads the MAR as an immunization session, lists the immunization orders and opens a dose's immunization details and questions. */
@RunWith(RobolectricTestRunner.class)
public class MassImmunizationTest {
    @After
    public void restorePages() {
        PatientHolderActivityTest.restorePages();
    }

    /** An immunization order's dose opens its Immunization details from the dose's tabs: a row for each field the order asks for. */
    @Test
    public void anImmunizationDoseShowsItsDetails() throws Exception {
        StubServer server = new StubServer(Paths.get("src/test/resources/massimmunization"), 0).start();
        RoverPatientActivity workspace = documentDose(server);
        assertEquals(MenuEntry.MassImmunization, workspace.getDisplayedPage().getMenuEntry());
        View root = workspace.getWindow().getDecorView();
        BloodHostFragmentTest.tap(OpenMarTest.waitForText(workspace, "Immunization"));
        ViewGroup rows = (ViewGroup) BloodHostFragmentTest.waitFor(root, MarIds.content_layout);
        // The manufacturer row's choice reaches the dose
        Spinner manufacturer = rows.getChildAt(4).findViewById(MarIds.category_spinner);
        for (int i = 0; i < manufacturer.getAdapter().getCount(); i++) {
            if ("Vaccine Maker".equals(manufacturer.getAdapter().getItem(i))) {
                manufacturer.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the chosen manufacturer is seen", manufacturer.getWidth() > 0);
        server.stop();
        Admin dose = BloodHostFragmentTest.findHost(workspace.getSupportFragmentManager()).getSession().getCart().getAdmins().get("I1");
        assertEquals("Vaccine Maker", dose.getManufacturer() == null ? null : dose.getManufacturer().getTitle());

        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("MAR.LoadMAR") && r[1].contains("Z100")));
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("MAR.LoadPreAdminData") && r[1].contains("\"OrderID\":\"I1\"")));
        // Lot, NDC, VIS, product, manufacturer and expiration
        assertEquals(6, rows.getChildCount());
    }

    /** The dose's Immunization questions tab lists the questions asked with their answers, read-only. */
    @Test
    public void anImmunizationDoseShowsItsQuestions() throws Exception {
        StubServer server = new StubServer(Paths.get("src/test/resources/massimmunization"), 0).start();
        RoverPatientActivity workspace = documentDose(server);
        // The dose's tabs: the last one (below the screen's end) is the questions'
        OpenMarTest.waitForText(workspace, "Administration details");
        MedHomeTest.tapTab(workspace, "Immunization questions");
        assertNotNull(OpenMarTest.waitForText(workspace, "Is the patient feeling well today?"));
        assertNotNull(OpenMarTest.waitForText(workspace, "Reactions to earlier vaccines"));
        assertNotNull("the yes/no answer shows its choice", OpenMarTest.waitForText(workspace, "Yes"));
        server.stop();
    }

    /** Signs in with mass immunization granted, opens its page and documents the influenza order's dose. */
    private static RoverPatientActivity documentDose(StubServer server) throws Exception {
        PatientHolderActivityTest.register("mar", Fragment.class);
        OpenPatientTest.signIn(server).setAccessibility(HaikuSecurityPoint.MassImmunization, AccessLevel.Enabled);
        RoverPatientActivity workspace = BloodHostFragmentTest.openPage("massimmunization");
        View root = workspace.getWindow().getDecorView();
        BloodHostFragmentTest.tap(BloodHostFragmentTest.waitFor(root, "Influenza vaccine 0.5 mL"));
        BloodHostFragmentTest.tap(BloodHostFragmentTest.waitFor(root, MarIds.admin_action_button));
        return workspace;
    }
}
