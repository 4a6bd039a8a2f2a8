/*
 * Covers offline mode, reusing the StubServer and login helpers of LoginActivityTest. setUp starts
 * the server with authenticate, set department and logout replies, then rewrites the authenticate
 * reply so its settings enable offline mode. workOfflineOnce signs in, chooses the drawer's work
 * offline entry and logs out, which leaves a cached account behind. Later tests stop, restart or
 * keep the server and check which way login went through the application's offline and cache
 * flags, its offline account, the stored accounts and the logged requests.
 */
package com.brivitra.haiku.android.authentication.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.ChangeType;
import com.brivitra.haiku.android.authentication.LoginSettingsFragment;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.sync.upload.UploadSyncActivity;
import com.brivitra.rover.StringResourceIds;
import com.brivitra.rover.authentication.RoverLoginActivity;
import com.brivitra.rover.user.UserDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

import static com.brivitra.haiku.android.authentication.LoginActivityTest.AUTHENTICATE;
import static com.brivitra.haiku.android.authentication.LoginActivityTest.errorDialog;
import static com.brivitra.haiku.android.authentication.LoginActivityTest.logIn;
import static com.brivitra.haiku.android.authentication.LoginActivityTest.startServer;

/** Working offline from the home drawer after a sign-in and back online through the upload; offline login from the launcher: a user who worked offline once signs in with the cached account while the server can't be reached, and online again once it answers; a wrong password is refused by the cached account; changing the user asks first and wipes the cached accounts only once the new user signed in. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLoginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private final HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Path data = folder.getRoot().toPath();
        server = startServer(data, AUTHENTICATE, "Epic.Mobile.Core.SetDepartment", "urn:epicsystems-com:EpicOnHand.2010.Services.Login.Logout");
        String login = new String(Files.readAllBytes(data.resolve(AUTHENTICATE + ".json")), StandardCharsets.UTF_8);
        // This is a plain text replace that only takes effect if the copied reply contains exactly
        // "Settings":{}. Otherwise the file is rewritten unchanged and offline mode stays off.
        Files.write(data.resolve(AUTHENTICATE + ".json"), login.replace("\"Settings\":{}", "\"Settings\":{\"SecurityPoint_OfflineMode\":\"Enabled\"}").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home drawer's "work offline"/"work online" entry: its title; chosen when choose is set. */
    private static int workOffline(UserDrawerActivity drawer, boolean choose) {
        // Looks up the entry by its WORK_OFFLINE key, which stays the same whether the entry reads
        // work offline or work online. It returns the title resource id, or 0 when no such entry
        // exists.
        for (NavigationEntry entry : drawer.getMenuEntries()) {
            if ("WORK_OFFLINE".equals(entry.getKey())) {
                if (choose) drawer.onMenuEntrySelected(entry, null);
                return entry.getTitle();
            }
        }
        return 0;
    }

    /** Signs in online, chooses "work offline" in the home drawer (the account is kept), and logs out. */
    private void workOfflineOnce() throws Exception {
        RoverLoginActivity login = logIn("secret");
        // The drawer is built from the intent the login activity started, the same way the app
        // would open it.
        workOffline(Robolectric.buildActivity(UserDrawerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get(), true);
        assertTrue(application.isOffline());
        application.logout();
        // Idles the main looper so any work logout posted there runs before the next login.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workOfflineInTheHomeDrawerGoesOfflineAndWorkOnlineUploadsAndGoesBackOnline() throws Exception {
        RoverLoginActivity login = logIn("secret");
        UserDrawerActivity drawer = Robolectric.buildActivity(UserDrawerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        workOffline(drawer, true);

        assertTrue(application.isOffline());
        // Going offline finishes this drawer and starts a new one, which is built from that
        // started intent.
        assertTrue(drawer.isFinishing());
        UserDrawerActivity offline = Robolectric.buildActivity(UserDrawerActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals(StringResourceIds.workOnline, workOffline(offline, false));
        TextView banner = offline.findViewById(R.id.offline_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(offline.getString(R.string.offline_banner_go_online), banner.getText().toString());

        // Choosing the entry while offline starts UploadSyncActivity. By the time that activity is
        // set up, the offline flag is off again.
        workOffline(offline, true);
        UploadSyncActivity upload = Robolectric.buildActivity(UploadSyncActivity.class, shadowOf(offline).getNextStartedActivity()).setup().get();
        assertFalse(application.isOffline());
        UserDrawerActivity online = Robolectric.buildActivity(UserDrawerActivity.class, shadowOf(upload).getNextStartedActivity()).setup().get();
        assertEquals(StringResourceIds.workOffline, workOffline(online, false));
    }

    @Test
    public void theCachedAccountSignsInWhileTheServerCantBeReachedAndTheServerBackSignsInOnline() throws Exception {
        workOfflineOnce();
        // The URL is kept before stopping, so the server can later come back on the same port the
        // app's preference still names.
        String url = server.getUrl();
        server.stop();

        RoverLoginActivity activity = logIn("secret");

        assertNull(errorDialog(activity));
        assertTrue(application.isOffline());
        // A login through the cached account leaves the app offline with caching off and the
        // account's cipher key present. The user ID comes from that cached account.
        assertFalse(application.isCacheEnabled());
        assertNotNull(application.getOfflineAccount().getCipherKey());
        UserDrawerActivity home = Robolectric.buildActivity(UserDrawerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(home.isFinishing());
        assertEquals("U100", home.getEpicSettings().getUserID());

        // Parses the digits after the last colon, so a URL ending in ":41234" restarts on port
        // 41234.
        server = new StubServer(folder.getRoot().toPath(), Integer.parseInt(url.substring(url.lastIndexOf(':') + 1))).start();
        application.logout();
        assertTrue(logIn("secret").isFinishing());
        assertFalse(application.isOffline());
        assertTrue(application.isCacheEnabled());
    }

    @Test
    public void aWrongPasswordIsRefusedByTheCachedAccount() throws Exception {
        workOfflineOnce();
        server.stop();

        RoverLoginActivity activity = logIn("wrong");

        assertEquals(activity.getString(R.string.offline_login_failed), ((TextView) errorDialog(activity).findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // A refused cached login keeps no offline account on the application.
        assertNull(application.getOfflineAccount());
    }

    @Test
    public void changingTheUserAsksAndWipesTheCachedDataOnceTheNewUserSignedIn() throws Exception {
        workOfflineOnce();
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // After workOfflineOnce, the login screen's container holds LoginSettingsFragment, whose
        // menu offers the user change.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) instanceof LoginSettingsFragment);

        // The menu item id is the value of ChangeType.User.
        shadowOf(activity).clickMenuItem(ChangeType.User.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cached account still exists while the confirmation is open, so confirming alone does
        // not wipe it.
        assertTrue(new AccountStore(application.getConfiguration().getSelectedEnvironment().getGuid(), application).hasAccount("nurse"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The change-login dialog is found by its class-name tag, and its own fields and button
        // are used.
        View change = activity.getSupportFragmentManager().findFragmentByTag(LoginSettingsFragment.ChangeLoginDialog.class.getName()).requireView();
        ((EditText) change.findViewById(R.id.login_username)).setText("nurse2");
        ((EditText) change.findViewById(R.id.login_password)).setText("other");
        change.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        // The old account is gone only after the new user's login finished the activity.
        assertFalse(new AccountStore(application.getConfiguration().getSelectedEnvironment().getGuid(), application).hasAccount("nurse"));
        // The second-to-last logged request is the login carrying the new username.
        assertTrue(server.getLog().get(server.getLog().size() - 2)[1].contains("\"Username\":\"nurse2\""));
    }
}
