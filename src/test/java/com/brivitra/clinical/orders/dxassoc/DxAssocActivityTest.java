/*
 * Robolectric tests of the association screen for one order. openTheOrdersPage signs in with the
 * association and wizard-retry capabilities, builds the screen for session S1 and node N1, and
 * polls until the Otitis media box is shown. Each test toggles that box, presses back, polls until
 * the screen finishes and then reads the filing request from the stopped server. The first test
 * also checks that the result intent carries the association, and the second that an unchecked box
 * leaves the association list empty.
 */
package com.brivitra.clinical.orders.dxassoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.orderentry.AssociationOrder;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.ArrayList;

import stubs.server.StubServer;

/** Job 5: the order's diagnoses are loaded for association, one is checked for the order, and closing the screen files
 * the association with the diagnosis wizard and hands it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DxAssocActivityTest {
    @Test
    public void aCheckedDiagnosisIsAssociatedWithTheOrderAndFiledOnClose() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/dxassoc").toURI()), 0).start();
        DxAssocActivity activity = openTheOrdersPage(server);
        CheckBox otitis = findCheckBox(activity.getWindow().getDecorView(), "Otitis media");
        otitis.performClick();
        // CheckBox.performClick toggles the box synchronously, so its state can be checked without
        // idling.
        assertTrue(otitis.isChecked());
        // Back starts the filing, and the loop allows up to 1000 settle rounds for the screen to
        // finish before the log is read.
        activity.onBackPressed();
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) settle();
        server.stop();

        // Filing must name session S1 and node N1 from the screen's arguments and associate U7,
        // the ID the checked diagnosis carries in the fixtures.
        String filed = OpenMarTest.request(server, "Epic.Mobile.Clinical.Diagnosis.FileDx");
        assertNotNull(filed);
        assertTrue(filed, filed.contains("\"OrderSession\":\"S1\"") && filed.contains("\"InfoNode\":\"N1\"")
                && filed.contains("\"Associations\":[\"U7\"]"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<AssociationOrder> orders = (ArrayList<AssociationOrder>) shadowOf(activity).getResultIntent().getSerializableExtra("AssociationOrders");
        assertEquals("[U7]", java.util.Arrays.toString(orders.get(0).getAssociations()));
    }

    /** A diagnosis checked and then unchecked on the order's page is not filed with the order. */
    @Test
    public void anUncheckedDiagnosisIsNotFiledWithTheOrder() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/dxassoc").toURI()), 0).start();
        DxAssocActivity activity = openTheOrdersPage(server);
        CheckBox otitis = findCheckBox(activity.getWindow().getDecorView(), "Otitis media");
        otitis.performClick();
        settle();
        // Looked up again after settling rather than reusing the earlier reference, so the second
        // click lands on the row now shown.
        otitis = findCheckBox(activity.getWindow().getDecorView(), "Otitis media");
        otitis.performClick();
        settle();
        assertFalse(findCheckBox(activity.getWindow().getDecorView(), "Otitis media").isChecked());
        activity.onBackPressed();
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) settle();
        server.stop();

        String filed = OpenMarTest.request(server, "Epic.Mobile.Clinical.Diagnosis.FileDx");
        assertNotNull(filed);
        // An empty list rather than a missing request shows the association was still filed, but
        // without the unchecked diagnosis.
        assertTrue(filed, filed.contains("\"Associations\":[]"));
    }

    /** Opens the screen for order S1 and waits until its page lists the encounter diagnoses. */
    private static DxAssocActivity openTheOrdersPage(StubServer server) throws Exception {
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"DX_ASSOCIATION\",\"DX_WIZARD_RETRY_FAILED_STEP\"]}", ServerInfo.class));
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        // The arguments name order session S1, the order's display name and node N1, which the
        // filing request is later checked against.
        DxAssocActivity activity = Robolectric.buildActivity(DxAssocActivity.class, DxAssocActivity.createIntent(
                RuntimeEnvironment.getApplication(), patient, new Encounter("D1"), OpenPatientSource.values()[0], false,
                DxAssociationFragment.buildArguments("S1", "Amoxicillin 500 mg", "N1", null))).setup().get();
        CheckBox otitis = null;
        // At most 400 settle rounds, each about 5 ms real and 50 ms of looper time, before the
        // assertion fails on a null box.
        for (int i = 0; i < 400 && otitis == null; i++) {
            settle();
            otitis = findCheckBox(activity.getWindow().getDecorView(), "Otitis media");
        }
        assertNotNull("the order's page lists the encounter diagnoses", otitis);
        return activity;
    }

    private static CheckBox findCheckBox(View view, String text) {
        // Only a shown box with exactly this label matches; the search is depth-first and returns
        // the first match in child order.
        if (view instanceof CheckBox && view.isShown() && text.contentEquals(((CheckBox) view).getText())) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void settle() throws Exception {
        // The short real sleep lets background threads post their results before the looper clock
        // is advanced 50 ms.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
}
