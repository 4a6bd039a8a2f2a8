package com.brivitra.clinical.flowsheets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** The flowsheets page of the patient workspace lists the user's flowsheets (settings service); a picked flowsheet loads and shows its rows in time columns; a row's editor documents a value in the new column. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class FlowsheetsHostFragmentTest {
    @Test
    public void aPickedFlowsheetShowsItsRows() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/flowsheets").toURI()), 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2014\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.Flowsheets, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z1001", "E2001", "Able, Ann", "Able, Ann", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("E2001"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();

        new NavigationEvent(new NavigationEntry(MenuEntry.Flowsheets), false, null).dispatch(activity);
        TextView flowsheet = waitForText(activity, "Vital Signs");
        assertNotNull("the gateway lists the flowsheets", flowsheet);
        View row = flowsheet;
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        TextView pulse = waitForText(activity, "Pulse");
        server.stop();

        assertNotNull("the flowsheet shows its rows", pulse);
        String load = null;
        for (String[] request : server.getLog()) {
            if (request[0].endsWith("Flowsheets.GetFlowsheet")) {
                load = request[1];
            }
        }
        assertNotNull(load);
        assertTrue(load, load.contains("1001") && load.contains("Z1001"));
        // The server's 08:00 column shows the pulse with its unit (the new column at the current time is empty).
        assertNotNull("the column shows its value", findText(activity.getWindow().getDecorView(), "72 bpm"));
    }

    @Test
    public void aValueDocumentedWithItsEditorShowsInTheNewColumn() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/flowsheets").toURI()), 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2014\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.Flowsheets, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z1001", "E2001", "Able, Ann", "Able, Ann", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("E2001"));
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        new NavigationEvent(new NavigationEntry(MenuEntry.Flowsheets), false, null).dispatch(activity);
        clickRowOf(waitForText(activity, "Vital Signs"));
        // The new column at the current time is the one shown; its pulse row opens the number editor.
        clickRowOf(waitForText(activity, "Pulse"));
        EditText value = null;
        for (int i = 0; i < 4000 && value == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            value = findEditText(activity.getWindow().getDecorView());
        }
        assertNotNull("the pulse row opens its editor", value);
        value.setText("80");
        activity.onBackPressed();
        TextView documented = waitForText(activity, "80 bpm");
        server.stop();

        assertNotNull("the new column shows the documented pulse", documented);
    }

    private static void clickRowOf(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView waitForText(RoverPatientActivity activity, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 4000 && found == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            found = findText(activity.getWindow().getDecorView(), text);
        }
        return found;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
