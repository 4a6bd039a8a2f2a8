/*
 * Tests the PIN quick login from the launcher against a StubServer. setUp copies the standard
 * login replies and points the app at the server. It also leaves the state of an earlier login and
 * PIN setup on the device: a stored quick login account, a key for the environment and a saved
 * session. enterPin writes the CHECKPIN reply, types a PIN and waits until the launcher either
 * finishes or shows an error dialog. Each test then reads the server log, the started activity or
 * the fragment in the login container.
 */
package com.brivitra.haiku.android.authentication.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.multifactor.KeyStorage;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment2;
import com.brivitra.login.LoginSession;
import com.brivitra.login.LoginSessionStore;
import com.brivitra.login.subsequentauth.SubsequentAuth;
import com.brivitra.rover.authentication.AuthenticationFragment;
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
import java.nio.file.Paths;

import app.config.Environment;
import stubs.server.StubServer;

/** PIN quick login from the launcher: the kept user's PIN screen (or their badge) asks for the PIN, the auth service checks the scrambled PIN, and its refresh token logs the user in; switching user drops the kept user; a PIN refused for good brings back the password login. */
@RunWith(RobolectricTestRunner.class)
public class PinQuickLoginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Path data;

    @Before
    public void setUp() throws Exception {
        data = folder.getRoot().toPath();
        Path source = Paths.get("src/test/resources/login");
        // Only these two replies are copied; the CHECKPIN reply is written per test by enterPin.
        for (String name : new String[]{"urn:epicsystems-com:EpicOnHand.2010.Services.Login.Authenticate", "Epic.Mobile.Core.SetDepartment"}) {
            Files.copy(source.resolve(name + ".json"), data.resolve(name + ".json"));
        }
        // Holds replies for calls logged with the "subsequentauth/" prefix, such as
        // subsequentauth/CHECKPIN.
        Files.createDirectories(data.resolve("subsequentauth"));
        server = new StubServer(data, 0).start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefServer", server.getUrl().replaceFirst("^http://", ""))
                .putBoolean("prefUseHTTPS", false).commit();
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        // What an earlier login and PIN setup left on the device.
        Environment environment = ((HaikuApplication) context).getConfiguration().getSelectedEnvironment();
        // The name is what the launcher shows, "nurse" is the user name later sent with the
        // refresh token, and BADGE42 is the badge the scan test treats as the kept user's.
        SubsequentAuth.forEnvironment(context, environment).store("pin-token", "Nurse, Test", "nurse", 30, 5, "BADGE42");
        // The key is stored under the address of the same selected environment the account uses.
        KeyStorage.saveKey(context, environment.getAddress(), new byte[16]);
        // The CHECKPIN request must carry this session ID.
        LoginSessionStore.save(context, new LoginSession("U100", "session-0"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Launches the launcher, checks that it shows the kept user, and submits PIN 1234; it polls up
     * to 400 steps until the activity finishes or an error dialog appears.
     */
    private RoverLoginActivity enterPin(String reply) throws Exception {
        Files.write(data.resolve("subsequentauth/CHECKPIN.json"), reply.getBytes(StandardCharsets.UTF_8));
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        assertEquals("Nurse, Test", ((TextView) activity.findViewById(R.id.text_profilename)).getText().toString());
        EditText pin = ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.password_input_layout)).getEditText();
        pin.setText("1234");
        // Submits through the keyboard's done action rather than a button.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 400 && !activity.isFinishing() && errorDialog(activity) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static AlertDialogFragment2 errorDialog(RoverLoginActivity activity) {
        // Returns the first AlertDialogFragment2 among the top-level fragments, or null if there
        // is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment2) return (AlertDialogFragment2) f;
        }
        return null;
    }

    @Test
    public void theCheckedPinsRefreshTokenLogsTheKeptUserIn() throws Exception {
        // An empty Error with a RefreshToken counts as an accepted PIN.
        RoverLoginActivity activity = enterPin("{\"Error\":\"\",\"RefreshToken\":\"refresh-9\"}");

        assertTrue(activity.isFinishing());
        assertEquals(UserDrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String[] check = server.getLog().get(0);
        assertEquals("subsequentauth/CHECKPIN", check[0]);
        // The request carries the saved session ID but not the typed "1234".
        assertTrue(check[1], check[1].contains("\"SessionID\":\"session-0\"") && !check[1].contains("1234"));
        // Entry 1 is the login that follows, using the refresh token as the password for the kept
        // user name.
        assertTrue(server.getLog().get(1)[1].contains("\"Username\":\"nurse\",\"Password\":\"refresh-9\""));
    }

    @Test
    public void theKeptUsersBadgeAsksForThePinAndAnotherBadgeForItsPassword() throws Exception {
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        // The scan arrives as a broadcast; the idle that follows delivers it.
        activity.sendBroadcast(new Intent("com.brivitra.barcoding.SCAN").putExtra("barcode", "BADGE42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) instanceof BarcodeLoginFragment);

        activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        activity.sendBroadcast(new Intent("com.brivitra.barcoding.SCAN").putExtra("barcode", "BADGE77"));
        shadowOf(Looper.getMainLooper()).idle();
        // A badge other than the stored BADGE42 gets BarcodeLoginFragment2 instead.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) instanceof BarcodeLoginFragment2);
    }

    @Test
    public void switchingUserDropsTheKeptUserAndRestartsAtTheLogin() throws Exception {
        RoverLoginActivity activity = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        activity.findViewById(R.id.login_switch_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Context context = RuntimeEnvironment.getApplication();
        // Switching user empties the stored accounts for the environment.
        assertTrue(SubsequentAuth.forEnvironment(context, activity.getSelectedEnvironment()).getAccounts().isEmpty());
        assertTrue(activity.isFinishing());
        // The fresh launcher is started through the application, so its intent is read from the
        // application's shadow.
        assertEquals(RoverLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPinRefusedForGoodShowsTheMessageAndThePasswordLogin() throws Exception {
        // CanRetry false marks the refusal as final.
        RoverLoginActivity activity = enterPin("{\"Error\":\"PIN blocked\",\"CanRetry\":false}");

        assertEquals("PIN blocked", ((TextView) errorDialog(activity).getDialog().findViewById(android.R.id.message)).getText().toString());
        // The password login fragment replaces the PIN entry in the same container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) instanceof AuthenticationFragment);
        assertFalse(activity.isFinishing());
        // Only the CHECKPIN call reached the server; no login followed it.
        assertEquals(1, server.getLog().size());
    }
}
