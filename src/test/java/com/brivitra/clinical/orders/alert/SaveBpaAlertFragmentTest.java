package com.brivitra.clinical.orders.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.ServerInfo;
import com.brivitra.communication.serialization.TransportNames;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.bpa.BpasEntity;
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
import java.util.List;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;
import app.bpa.BpaCallbacks;
import app.bpa.BpaFragment;
import stubs.server.StubServer;

/** Advisories met while ordering: an accept is saved with the order session on a server before 8.4; the external variant keeps them in the blob store without a request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class SaveBpaAlertFragmentTest {
    /** Stands for the order screen that shows the advisories. */
    public static class OrderStep extends Fragment implements BpaCallbacks {
        BpaFragment.ManualAction action;

        @Override
        public void onManualAction(BpaFragment.ManualAction action) {
            this.action = action;
        }

        @Override
        public void openWebLink(String link, String fallbackTitle) {
        }
    }

    @Test
    public void anAcceptOnAnOlderServerIsSavedWithTheOrderSession() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/bpa").toURI()), 0).start();
        OrderStep step = show(server, new SaveBpaAlertFragment());
        for (int i = 0; i < 1000 && step.action == null; i++) settle();
        server.stop();

        assertEquals(BpaFragment.ManualAction.AcceptManualActions, step.action);
        List<String> saved = requests(server, "Epic.Mobile.OrderEntry.SaveBPAs");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains("\"OrderSession\":\"S1\"") && saved.get(0).contains("\"Accepted\":true")
                && saved.get(0).contains("Vaccine due"));
        assertEquals(0, requests(server, "Epic.Mobile.BPA.LogBPAs").size());
    }

    @Test
    public void theExternalSaveKeepsTheAdvisoriesWithoutARequest() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/orders/bpa").toURI()), 0).start();
        OrderStep step = show(server, new ExternalSaveAlertFragment());
        settle();
        server.stop();

        assertEquals(BpaFragment.ManualAction.AcceptManualActions, step.action);
        assertEquals(0, requests(server, "Epic.Mobile.OrderEntry.SaveBPAs").size() + requests(server, "Epic.Mobile.BPA.LogBPAs").size());
        HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();
        assertEquals("Vaccine due", BpaBlobStore.instance.loadBpas(application.getSessionState(), model.getBlobKey()).get(0).getTitle());
    }

    /** Opens the patient, shows the advisories under an order step and accepts them. */
    private AlertGroupDataModel model;

    private OrderStep show(StubServer server, BaseAlertFragment advisories) throws Exception {
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"version\":\"8.3\"}", ServerInfo.class))
                .setAccessibility(HaikuSecurityPoint.ToDoCarePlan, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        BpasEntity entity = TransportNames.getGson().fromJson(new InputStreamReader(
                SaveBpaAlertFragmentTest.class.getResourceAsStream("/orders/bpa/advisories.json"), StandardCharsets.UTF_8), BpasEntity.class);
        model = AlertGroupFactory.instance.fromEntity(entity, "Z100", "D1", "Advisories",
                (HaikuApplication) RuntimeEnvironment.getApplication());
        OrderStep step = new OrderStep();
        activity.getSupportFragmentManager().beginTransaction().add(step, "step").commitNow();
        advisories.setArguments(BaseAlertFragment.createArguments(model, "S1"));
        step.getChildFragmentManager().beginTransaction().add(advisories, "advisories").commitNow();
        settle();
        advisories.requestAction(BpaFragment.ManualAction.AcceptManualActions);
        return step;
    }

    private static List<String> requests(StubServer server, String command) {
        List<String> asked = new ArrayList<>();
        for (String[] request : server.getLog()) {
            if (request[0].endsWith(command)) asked.add(request[1]);
        }
        return asked;
    }

    private static void settle() throws Exception {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
