/*
 * Checks the home drawer's department switch and supervising-provider choice. Each test signs in
 * to a stub server that answers from a resource folder, installs the connection and settings as
 * the application context and starts the session timeout. It then drives the activity's pickers
 * through their dialogs and checks the department, supervising providers and access levels stored
 * for the session, and the requests the server received.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.supervisingprovider.TempSupervisingProvidersInfoHolder;
import com.brivitra.haiku.communication.model.AccessibilityFeature;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.file.Paths;

import stubs.server.StubServer;

/** The home drawer's department change sets the chosen department on the server and for the session, under the user's login settings; a supervising provider is chosen from the recent ones. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentSwitchActivityTest {
    /**
     * Created in signIn, so every test must sign in before tearDown stops it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private EpicSettings signIn() throws Exception {
        // The stub server answers from the "/home/department" test resources.
        server = new StubServer(Paths.get(getClass().getResource("/home/department").toURI()), 0).start();
        // The login settings: a session token, a 600 s timeout, empty server info and department
        // "10" ("Ward 1") as the starting department.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        settings.setServerInfo(new ServerInfo());
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        // The connection and settings become the application context that the activity uses.
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);
        // The same settings object is returned, so tests can add the login's access levels and
        // shared objects to it.
        return settings;
    }

    @Test
    public void theChosenDepartmentIsSetOnTheServerAndForTheSession() throws Exception {
        EpicSettings login = signIn();
        // The login grants CustomReports and turns the STEF flowsheets feature on; the checks
        // below compare them after the switch.
        login.setAccessibility(HaikuSecurityPoint.CustomReports, AccessLevel.Enabled);
        login.putSetting("Feature_ROVER_FLOWSHEETS_STEF", "1");
        DepartmentSwitchActivity activity = Robolectric.buildActivity(DepartmentSwitchActivity.class).setup().get();
        activity.showDepartmentPicker();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DepartmentPickerDialog.TAG);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // The department list loads asynchronously, so this polls up to 1000 times at 5 ms, idling
        // the main looper, until the list has at least two rows.
        for (int i = 0; i < 1000 && dialog.getListView().getAdapter().getCount() < 2; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first row is department "20", which the checks below confirm.
        shadowOf(dialog.getListView()).performItemClick(0);
        // After the choice the activity finishes; the same polling waits for that.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("20", activity.getEpicSettings().getDepartment().getID());
        // The supervising provider from the department reply is stored in the settings' shared
        // holder.
        assertEquals("Dr Supervisor", activity.getEpicSettings().sharedObject(TempSupervisingProvidersInfoHolder.class)
                .getRecentSupervisingProviders()[0].getDisplayName());
        // The second request's body carries the chosen department id "20".
        assertTrue(server.getLog().get(1)[1].contains("\"DepartmentID\":\"20\""));
        // The department level answers the points and features of its reply; the user's others come from the login's settings.
        assertEquals(AccessLevel.Enabled, activity.getEpicSettings().getAccessibility(HaikuSecurityPoint.CustomReports));
        assertEquals(AccessLevel.Enabled, activity.getEpicSettings().getAccessibility(AccessibilityFeature.RoverFlowsheetsSTEF));
        // The switch ends by starting DepartmentSwitchActivity again.
        assertEquals(DepartmentSwitchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSupervisingProviderIsChosenFromTheRecentOnes() throws Exception {
        EpicSettings settings = signIn();
        // The holder is shared through the settings, so providers set here are the ones the
        // activity offers.
        TempSupervisingProvidersInfoHolder holder = settings.sharedObject(TempSupervisingProvidersInfoHolder.class);
        holder.setRecentSupervisingProviders(new Record[]{new Record("SER", "P7", "Dr Supervisor"), new Record("SER", "P8", "Dr Second")});
        DepartmentSwitchActivity activity = Robolectric.buildActivity(DepartmentSwitchActivity.class).setup().get();
        // The drawer's actions follow its pages.
        NavigationEntry[] entries = activity.getMenuEntries();
        // The supervising-provider action is second to last in the drawer's entries.
        assertEquals("CHANGE VACCINATION SUPERVISING PROVIDER", entries[entries.length - 2].getKey());

        activity.showRecentSupervisingProviders();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking row 1 selects the second provider, "P8", and closes the dialog.
        shadowOf(dialog.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("P8", holder.getSelectedSupervisingProvider().getRecordID());
        assertFalse(dialog.isShowing());
    }
}
