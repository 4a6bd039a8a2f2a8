package com.brivitra.haiku.android.authentication.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

import static com.brivitra.haiku.android.authentication.LoginActivityTest.AUTHENTICATE;
import static com.brivitra.haiku.android.authentication.LoginActivityTest.errorDialog;
import static com.brivitra.haiku.android.authentication.LoginActivityTest.logIn;
import static com.brivitra.haiku.android.authentication.LoginActivityTest.startServer;

/** Offline login from the launcher: a user who worked offline once signs in with the cached account while the server can't be reached; a wrong password is refused by the cached account. */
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
        Files.write(data.resolve(AUTHENTICATE + ".json"), login.replace("\"Settings\":{}", "\"Settings\":{\"SecurityPoint_OfflineMode\":\"Enabled\"}").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in online, chooses "work offline" in the home drawer (the account is kept), and logs out. */
    private void workOfflineOnce() throws Exception {
        RoverLoginActivity login = logIn("secret");
        UserDrawerActivity drawer = Robolectric.buildActivity(UserDrawerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        for (NavigationEntry entry : drawer.getMenuEntries()) {
            if ("WORK_OFFLINE".equals(entry.getKey())) drawer.onMenuEntrySelected(entry, null);
        }
        assertTrue(application.getSyncManager().isSyncing());
        application.logout();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void theCachedAccountSignsInWhileTheServerCantBeReached() throws Exception {
        workOfflineOnce();

        RoverLoginActivity activity = logIn("secret");

        assertNull(errorDialog(activity));
        assertTrue(application.isOffline());
        assertFalse(application.isCacheEnabled());
        assertNotNull(application.getOfflineAccount().getCipherKey());
        UserDrawerActivity home = Robolectric.buildActivity(UserDrawerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(home.isFinishing());
        assertEquals("U100", home.getEpicSettings().getUserID());
    }

    @Test
    public void aWrongPasswordIsRefusedByTheCachedAccount() throws Exception {
        workOfflineOnce();

        RoverLoginActivity activity = logIn("wrong");

        assertEquals(activity.getString(R.string.offline_login_failed), ((TextView) errorDialog(activity).findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(application.getOfflineAccount());
    }
}
