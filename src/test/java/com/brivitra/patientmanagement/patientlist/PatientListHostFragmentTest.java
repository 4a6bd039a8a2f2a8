/*
 * An end-to-end Robolectric test of UserDrawerActivity against a StubServer. It signs in with
 * PLLoginListID set and starts the session timeout. It then waits until the drawer's
 * PatientListHostFragment shows a PatientListFragment with an adapter. Finally it checks the
 * request, the title, and the open-patient intent that a tap on the first patient row produces.
 */
package com.brivitra.patientmanagement.patientlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.rover.user.UserDrawerActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;

import stubs.server.StubServer;

/** The home drawer opens on the user's login patient list, and a tap on a patient opens its link. */
@RunWith(RobolectricTestRunner.class)
public class PatientListHostFragmentTest {
    @Test
    public void theDrawerShowsTheLoginListAndATapOpensThePatient() throws Exception {
        // The replies come from files under src/test/resources/home/patientlist. The title "Ward 3
        // East" and the E1 checked below must match those files.
        StubServer server = new StubServer(new File("src/test/resources/home/patientlist").toPath(), 0).start();
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        settings.setServerInfo(new Gson().fromJson("{\"capabilities\":[\"E4C_PATIENTLIST_CAPABILITY\"]}", ServerInfo.class));
        // L7 is the login list the drawer should request, which is checked against the first
        // logged request.
        settings.putSetting("PLLoginListID", "L7");
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);

        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        PatientListHostFragment host = null;
        PatientListFragment list = null;
        // The host fragment and its shown list appear only after the activity builds them, so both
        // are looked up again each round. The loop stops once the list has an adapter, or after
        // 1000 rounds of 5 ms.
        for (int i = 0; i < 1000 && (list == null || list.getRecyclerAdapter() == null); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            host = (PatientListHostFragment) activity.getSupportFragmentManager().findFragmentById(com.brivitra.rover.R.id.content_frame);
            list = host != null ? (PatientListFragment) host.getShownFragment() : null;
        }
        assertTrue(server.getLog().get(0)[1].contains("L7"));
        assertEquals("Ward 3 East", host.getTitle().getValue());

        RecyclerView rows = list.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Position 0 is the header row, so position 1 is the first patient.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The started intent's data URI is read by OpenPatientUriParser. The second value of the
        // parsed pair holds E1.
        assertEquals("P1", OpenPatientUriParser.getPatientId(opened.getData()));
        assertEquals("E1", OpenPatientUriParser.parsePatientIds(opened.getData()).second);
        server.stop();
    }
}
