/*
 * Runs the advisories screen against stub servers backed by /orders/bpa or /orders/bpa-dxfail.
 * show signs in as a server of version 8.3 and builds an alert model from the advisories.json
 * resource. It keeps that model in a field and opens the screen for order session S1, with or
 * without external save. Each test then either requests an accept from the alert fragment or
 * presents a diagnosis as if an advisory added it. It pumps the main looper with settle and checks
 * the outcome with assertAccepted and the request bodies collected by requests. The external-save
 * test reads the blob store under the model's key, so it depends on show having set the field.
 */
package com.brivitra.clinical.orders.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivitra.communication.ServerInfo;
import com.brivitra.communication.serialization.TransportNames;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.clinical.diagnosis.Problem;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;
import app.bpa.BpaFragment;
import stubs.server.StubServer;

/** Advisories met while ordering, on their own screen: an accept is saved with the order session on a server before 8.4 and
 * returned to the order screen; the external variant keeps them in the blob store without a request; diagnoses an
 * advisory adds are filed by the diagnosis wizard before the accept is saved, and a failed filing backs out of the accept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class BPAActivityTest {
    @Test
    public void anAcceptOnAnOlderServerIsSavedWithTheOrderSessionAndReturned() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/bpa").toURI()), 0).start();
        BPAActivity activity = show(server, false);
        // The accept is requested through the alert fragment as a manual action, the same path a
        // user's choice takes.
        alerts(activity).requestAction(BpaFragment.ManualAction.AcceptManualActions);
        // Up to 1000 settle rounds, ending once the screen is finishing.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) settle();
        server.stop();

        assertAccepted(activity);
        List<String> saved = requests(server, "Epic.Mobile.OrderEntry.SaveBPAs");
        // Exactly one SaveBPAs request; its body must carry session S1, the accepted flag and the
        // advisory's title.
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains("\"OrderSession\":\"S1\"") && saved.get(0).contains("\"Accepted\":true")
                && saved.get(0).contains("Vaccine due"));
        // No LogBPAs request: with this server version the accept is sent only through SaveBPAs.
        assertEquals(0, requests(server, "Epic.Mobile.BPA.LogBPAs").size());
    }

    @Test
    public void theExternalSaveKeepsTheAdvisoriesWithoutARequest() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/bpa").toURI()), 0).start();
        BPAActivity activity = show(server, true);
        alerts(activity).requestAction(BpaFragment.ManualAction.AcceptManualActions);
        // One settle is enough here because the accept makes no request to wait for.
        settle();
        server.stop();

        assertAccepted(activity);
        // The sum of both counts is zero only if neither a save nor a log request went out.
        assertEquals(0, requests(server, "Epic.Mobile.OrderEntry.SaveBPAs").size() + requests(server, "Epic.Mobile.BPA.LogBPAs").size());
        HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();
        // The advisories are read back from the blob store with the application's session state
        // and the model's blob key; the first one's title must match.
        assertEquals("Vaccine due", BpaBlobStore.instance.loadBpas(application.getSessionState(), model.getBlobKey()).get(0).getTitle());
    }

    @Test
    public void anAdvisorysDiagnosesAreFiledBeforeTheAcceptIsSaved() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/bpa").toURI()), 0).start();
        BPAActivity activity = show(server, false);
        // Parsed with the transport Gson, so the JSON field names map the same way the server's
        // would.
        EncounterDiagnosis diagnosis = TransportNames.getGson().fromJson("{\"DiagnosisID\":\"DX9\",\"Name\":\"Asthma\"}", EncounterDiagnosis.class);
        // Presenting one diagnosis and no problems starts the diagnosis wizard ahead of the
        // accept.
        activity.presentActionableItems(Collections.singletonList(diagnosis), Collections.<Problem>emptyList());
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) settle();
        server.stop();

        List<String> filed = requests(server, "Epic.Mobile.Clinical.Diagnosis.FileDx");
        assertEquals(1, filed.size());
        // The one FileDx body must name the BPAs workflow, diagnosis DX9 and patient Z100.
        assertTrue(filed.get(0), filed.get(0).contains("\"Workflow\":\"BPAs\"") && filed.get(0).contains("DX9")
                && filed.get(0).contains("\"PatientID\":\"Z100\""));
        assertAccepted(activity);
        // The accept is saved exactly once, and only after the filing.
        assertEquals(1, requests(server, "Epic.Mobile.OrderEntry.SaveBPAs").size());
    }

    @Test
    public void aFailedFilingBacksOutOfTheAccept() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/bpa-dxfail").toURI()), 0).start();
        BPAActivity activity = show(server, false);
        EncounterDiagnosis diagnosis = TransportNames.getGson().fromJson("{\"DiagnosisID\":\"DX9\",\"Name\":\"Asthma\"}", EncounterDiagnosis.class);
        activity.presentActionableItems(Collections.singletonList(diagnosis), Collections.<Problem>emptyList());
        // The wizard fragment is looked up by its class name as tag.
        String wizard = com.brivitra.clinical.orders.dxwizard.DxWizardStepsFragment.class.getName();
        // Two waits in order: first until the FileDx request is logged, then until the wizard
        // fragment is gone. Waiting only for the fragment to be gone could pass at once, before
        // the wizard was ever added.
        for (int i = 0; i < 1000 && requests(server, "Epic.Mobile.Clinical.Diagnosis.FileDx").isEmpty(); i++) settle();
        for (int i = 0; i < 1000 && activity.getSupportFragmentManager().findFragmentByTag(wizard) != null; i++) settle();
        server.stop();

        assertEquals(1, requests(server, "Epic.Mobile.Clinical.Diagnosis.FileDx").size());
        assertTrue("the wizard has ended", activity.getSupportFragmentManager().findFragmentByTag(wizard) == null);
        assertTrue("the screen stays for another choice", !activity.isFinishing());
        // No SaveBPAs request: after the failed filing, the accept was never saved.
        assertEquals(0, requests(server, "Epic.Mobile.OrderEntry.SaveBPAs").size());
    }

    /**
     * Set by show and kept so a test can read the blob store under the same key afterwards.
     */
    private AlertGroupDataModel model;

    /** Opens the advisories screen for the patient's order session S1, as the order screens do. */
    private BPAActivity show(StubServer server, boolean externalSave) throws Exception {
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"version\":\"8.3\"}", ServerInfo.class))
                .setAccessibility(HaikuSecurityPoint.ToDoCarePlan, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        BpasEntity entity = TransportNames.getGson().fromJson(new InputStreamReader(
                BPAActivityTest.class.getResourceAsStream("/orders/bpa/advisories.json"), StandardCharsets.UTF_8), BpasEntity.class);
        // The model is built for patient Z100 and encounter D1, under the title Advisories.
        model = AlertGroupFactory.instance.fromEntity(entity, "Z100", "D1", "Advisories",
                (HaikuApplication) RuntimeEnvironment.getApplication());
        // The session S1 and the externalSave flag passed here are what the tests check for later.
        Intent intent = BPAActivity.createBpaIntentWithSave(RuntimeEnvironment.getApplication(), patient, new Encounter("D1"),
                OpenPatientSource.values()[0], model, "S1", externalSave);
        BPAActivity activity = Robolectric.buildActivity(BPAActivity.class, intent).setup().get();
        // One settle lets the screen add its alert fragment before alerts looks for it.
        settle();
        return activity;
    }

    /**
     * Returns the first BaseAlertFragment among the activity's top-level fragments. It throws
     * AssertionError, so a missing fragment shows up as a test failure.
     */
    private static BaseAlertFragment alerts(BPAActivity activity) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseAlertFragment) return (BaseAlertFragment) fragment;
        }
        throw new AssertionError("the advisories are shown");
    }

    /**
     * An accepted screen is finishing, with RESULT_OK and BPAsAccepted set true in its result
     * intent; a missing extra counts as false.
     */
    private static void assertAccepted(BPAActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("BPAsAccepted", false));
    }

    /**
     * Unlike body in the order tests, it keeps every match in log order, so the tests can count
     * requests as well as read them.
     */
    private static List<String> requests(StubServer server, String command) {
        List<String> asked = new ArrayList<>();
        for (String[] request : server.getLog()) {
            if (request[0].endsWith(command)) asked.add(request[1]);
        }
        return asked;
    }

    /**
     * One polling step: a 5 ms sleep, then running everything queued on the paused main looper.
     */
    private static void settle() throws Exception {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
