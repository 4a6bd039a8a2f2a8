/*
 * Runs the device finding page of the drawer activity against a StubServer that replays reply
 * files from the devicefinding test resources, or from an empty temporary folder when no replies
 * are wanted. Each test first calls open, which builds signed-in settings, puts a connection to
 * the server into the application context and selects the device finding menu entry. Server
 * replies arrive off the main thread, so tests poll: they sleep 5 ms and idle the main looper, up
 * to a fixed number of rounds, until the view they need appears. After the server stops, its log
 * of requests is read to check what the page sent.
 */
package com.brivitra.clinical.devicefinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.RecyclerView;


import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.clinical.devicefinding.search.DeviceFindingDialog;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.rover.user.UserDrawerActivity;
import com.brivitra.util.AccessLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.StubServer;

/** The device finding entry of the home drawer restores the user's last search, shows the server's devices by department and location, adds departments through the department search and offers the device types; favorites not received are not saved over the stored ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class DeviceFindingFragmentTest {
    @Test
    public void theLastSearchIsRunAndItsDevicesShown() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/devicefinding").toURI()), 0).start();
        UserDrawerActivity activity = open(server).get();
        ViewAnimator content = null;
        // Up to 1000 rounds of a 5 ms sleep plus a main looper idle, ending early once the content
        // animator shows its third child (index 2); if time runs out, the assertion below fails on
        // the last child seen.
        for (int i = 0; i < 1000 && (content == null || content.getDisplayedChild() != 2); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            // The view is looked up again on each round, because the page may not exist until the
            // drawer entry's fragment has run.
            View page = activity.findViewById(IdResources.contentAnimator);
            content = (ViewAnimator) page;
        }
        server.stop();

        assertEquals(2, content.getDisplayedChild());
        assertEquals("Infusion pump", ((TextView) activity.findViewById(IdResources.deviceTypeText)).getText().toString());
        // Each log entry is an array: the first element ends with the command name and the second
        // holds the request body; the first SearchDevices request is taken, and its body becomes
        // the failure message.
        String search = server.getLog().stream().filter(r -> r[0].endsWith("SearchDevices")).findFirst().get()[1];
        assertTrue(search, search.contains("\"20\"") && search.contains("\"7\""));
        RecyclerView rows = ((StickyHeaderLayout) activity.findViewById(IdResources.searchResultsLayout)).getRecyclerView();
        // The list is measured and laid out by hand at an exact 480 by 800 so that it binds rows;
        // adapter position 0 is the department header and position 1 its location row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // The department's header row, then its location with the device.
        LinearLayout devices = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(IdResources.devicesContainer);
        assertEquals("Pump 12", ((TextView) devices.getChildAt(0)).getText().toString());

        // Adding a department opens the department search with the current department offered.
        activity.findViewById(IdResources.addDepartmentView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a child fragment of the fragment in content_frame, added under its class
        // name as tag, so both fragment managers must be walked to reach it.
        DeviceFindingDialog dialog = (DeviceFindingDialog) activity.getSupportFragmentManager()
                .findFragmentById(com.brivitra.haiku.android.R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag(DeviceFindingDialog.class.getName());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void theDeviceTypeSearchListsTheSpecialTypesAndTheirFooter() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/devicefinding").toURI()), 0).start();
        UserDrawerActivity activity = open(server).get();
        TextView deviceType = null;
        // Waits until the device type text is non-empty, which shows that the server's reply has
        // been applied.
        for (int i = 0; i < 1000 && (deviceType == null || deviceType.getText().length() == 0); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            deviceType = activity.findViewById(IdResources.deviceTypeText);
        }
        deviceType.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        DeviceFindingDialog dialog = (DeviceFindingDialog) activity.getSupportFragmentManager()
                .findFragmentById(com.brivitra.haiku.android.R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag(DeviceFindingDialog.class.getName());
        // The type list is taken as the third child (index 2) of the dialog's root view, so a
        // change in the dialog layout's child order breaks this line.
        RecyclerView rows = (RecyclerView) ((ViewGroup) dialog.getView()).getChildAt(2);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);

        // The four special types, then the footer row.
        assertEquals(5, rows.getChildCount());
        // The footer is the last adapter position (4), and its item view itself is the TextView.
        assertEquals(activity.getString(StringResources.inErrorState), ((TextView) rows.findViewHolderForAdapterPosition(4).itemView).getText().toString());
    }

    @Test
    public void leavingBeforeTheFavoritesArriveSavesNothing() throws Exception {
        // A server with no replies: the favorites are never received.
        StubServer server = new StubServer(Files.createTempDirectory("devicefinding"), 0).start();
        ActivityController<UserDrawerActivity> shown = open(server);
        // Waits until the server has logged any request, so the page has asked for data that this
        // server never answers.
        for (int i = 0; i < 1000 && server.getLog().isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pausing the activity leaves the page while the request is still pending.
        shown.pause();
        // About 200 ms of further idling gives any save triggered by the pause time to reach the
        // server before it stops.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        assertFalse(server.getLog().stream().anyMatch(r -> r[0].endsWith("SaveFavorites")));
    }

    @Test
    public void theDepartmentSearchIsTitledForDepartments() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/pages/devicefinding").toURI()), 0).start();
        UserDrawerActivity activity = open(server).get();
        View add = null;
        // Waits until the add-department view is both present and shown, not merely inflated.
        for (int i = 0; i < 1000 && (add == null || !add.isShown()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            add = activity.findViewById(IdResources.addDepartmentView);
        }
        server.stop();
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DeviceFindingDialog dialog = (DeviceFindingDialog) activity.getSupportFragmentManager()
                .findFragmentById(com.brivitra.haiku.android.R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag(DeviceFindingDialog.class.getName());
        // The dialog's title must equal the department label string resource.
        assertEquals(activity.getString(StringResources.departmentLabel), shadowOf(dialog.getDialog()).getTitle().toString());
    }

    /** Signs in against the server and opens the device finding entry of the home drawer. */
    private static ActivityController<UserDrawerActivity> open(StubServer server) throws Exception {
        // Settings hold a session token, a session timeout, empty server info, a current
        // department and enabled device finding access, so the drawer offers the entry.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        settings.setServerInfo(new ServerInfo());
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        settings.setAccessibility(HaikuSecurityPoint.DeviceFinding, AccessLevel.Enabled);
        Connection connection = new Connection(new URL(server.getUrl()));
        // The application context carries this connection and these settings, so pages opened
        // later talk to the stub server.
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        connection.connect(settings);
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);

        // setup drives the activity through create, start and resume; the loop then selects each
        // menu entry whose kind is DeviceFinding, and if there is none, no page opens.
        ActivityController<UserDrawerActivity> shown = Robolectric.buildActivity(UserDrawerActivity.class).setup();
        for (NavigationEntry entry : shown.get().getMenuEntries()) {
            if (MenuEntry.DeviceFinding == entry.getMenuEntry()) {
                shown.get().onMenuEntrySelected(entry, null);
            }
        }
        return shown;
    }
}
