/*
 * Tests UserDrawerActivity under Robolectric. signIn builds a session in code, with department
 * Ward 1, a dialer link and a connection to a local address, then each test builds the activity.
 * The first test reads the keys of getMenuEntries and takes the back button through the open
 * drawer and then the confirm dialog. The second fires the theme, phone and PIN entries through
 * onMenuEntrySelected and checks the fragment or activity each one starts.
 */
package com.brivitra.rover.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brivitra.android.EpicApplication;
import com.brivitra.authentication.fragment.AuthenticationFragment;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeExpirationData;
import com.brivitra.haiku.android.authentication.multifactor.SetChallengeValueActivity;
import com.brivitra.haiku.android.authentication.multifactor.ecf.ChallengeExpiration;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.login.multifactor.ecf.ChallengeType;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;

/** The home drawer lists the user's menu entries and logging out, its theme, phone and PIN entries start their steps, and back closes an open drawer, else asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class UserDrawerActivityTest {
    /**
     * Builds the settings by hand, installs them with a connection as the application context, and
     * starts the session timeout. It returns the settings so a test can add shared objects before
     * building the activity.
     */
    private static EpicSettings signIn(ServerInfo serverInfo) throws Exception {
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        settings.setServerInfo(serverInfo);
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        // The PHONE test expects this exact link as the data of the intent it starts.
        settings.putSetting("voipDialerLink", "tel:5550100");
        Connection connection = new Connection(new URL("http://127.0.0.1:9/"));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);
        return settings;
    }

    /**
     * Selects every entry whose key equals the given key (entries with a null key never match),
     * then idles the looper so posted work runs.
     */
    private static void choose(UserDrawerActivity activity, String key) {
        for (NavigationEntry entry : activity.getMenuEntries()) {
            if (key.equals(entry.getKey())) {
                activity.onMenuEntrySelected(entry, null);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawerListsTheUsersEntriesAndBackAsksBeforeLeaving() throws Exception {
        signIn(new ServerInfo());

        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        NavigationEntry[] entries = activity.getMenuEntries();
        String[] keys = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            keys[i] = entries[i].getKey();
        }
        // With an empty ServerInfo there are seven entries, and the last has no key.
        assertArrayEquals(new String[]{"patientlist", "inbasket", "trackboard", "securechat", "CHANGE DEPARTMENT", "PHONE", null}, keys);
        // The seventh, key-less entry is the logout entry.
        assertEquals(MenuEntry.MenuEntryKind.Logout, entries[6].getKind());

        // Back with the drawer open only closes the drawer.
        View drawer = activity.findViewById(R.id.drawer);
        DrawerLayout layout = (DrawerLayout) drawer.getParent();
        // Opens without animation, so the drawer is open at once.
        layout.openDrawer(drawer, false);
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        // Closing animates: each round advances the looper 20 ms and calls computeScroll to step
        // the drawer, up to 50 rounds or one second of looper time.
        for (int i = 0; i < 50 && layout.isDrawerOpen(drawer); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
        assertFalse(layout.isDrawerOpen(drawer));
        // With the drawer closed, back shows a confirm dialog instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The positive button confirms; after the looper runs, the activity is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theThemePhoneAndPinEntriesStartTheirSteps() throws Exception {
        EpicSettings settings = signIn(new Gson().fromJson("{\"version\":\"11.2\"}", ServerInfo.class));
        ChallengeExpirationData expirations = new ChallengeExpirationData();
        // PIN challenge expiration data goes into the settings' shared holder before the activity
        // is built.
        expirations.setExpiration(ChallengeType.PIN, new ChallengeExpiration(true, false, false, false, true));
        settings.sharedObject(ChallengeExpirationData.ChallengeExpirationDataHolder.class).setChallengeExpirationData(expirations);
        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();

        choose(activity, "SELECT THEME");
        // The theme entry adds a fragment under this tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("com.brivitra.haiku.android.settings.SettingsDialogs.theme"));
        choose(activity, "PHONE");
        // getNextStartedActivity returns the intent started by the PHONE entry and consumes it, so
        // the PIN check below sees the next one.
        assertEquals("tel:5550100", shadowOf(activity).getNextStartedActivity().getDataString());
        // A PIN change asks who the user is first; once the details come back the PIN screen opens.
        // Checked before the looper runs on: the device list's failed load (no server here) would
        // close the step.
        for (NavigationEntry entry : activity.getMenuEntries()) {
            // Same selection as choose but without idling the looper afterwards.
            if ("CHANGE PIN".equals(entry.getKey())) {
                activity.onMenuEntrySelected(entry, null);
            }
        }
        // Commits pending fragment transactions synchronously without running other queued looper
        // work.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AuthenticationFragment.isShowing(activity.getSupportFragmentManager()));
        // Null details are enough to move on to SetChallengeValueActivity.
        activity.onDetailsReceived(null);
        assertEquals(SetChallengeValueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
