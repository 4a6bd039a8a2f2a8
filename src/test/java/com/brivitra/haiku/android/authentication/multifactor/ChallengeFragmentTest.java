/*
 * Drives ChallengeFragment against a StubServer that serves canned JSON replies from a temporary
 * folder, inside a Robolectric host activity that records which callback fired. Each test goes
 * through scan. It writes the InitiateLogin reply and points the app's preferences at the stub. It
 * can also store a key for the selected environment. It then adds the fragment for a barcode
 * factor and polls the main looper until the host holds an outcome. The assertions read only the
 * host's fields. The server is started before each test and stopped after it.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.configuration.AppConfiguration;
import com.brivitra.login.multifactor.ecf.AuthenticationFactor;
import com.brivitra.login.multifactor.ecf.Challenge;
import com.brivitra.login.multifactor.ecf.FactorID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.core.environment.AppEnvironment;
import stubs.server.StubServer;

/** A scanned badge starts the multi-factor login (InitiateLogin) and its host hears how it went; without the shared key of an earlier sign-in the badge goes the password way. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeFragmentTest {
    /**
     * Keeps the last callback as a single string in outcome, so one assertEquals can check both
     * which callback fired and its arguments; session and challenge are filled only by the success
     * callback.
     */
    public static class Host extends FragmentActivity implements ChallengeFragment.ChallengeFragmentHost {
        String outcome;
        EpicApplicationContext session;
        Challenge challenge;

        @Override
        public void onLoginSucceeded(EpicApplicationContext applicationContext, Challenge challenge) {
            outcome = "succeeded";
            session = applicationContext;
            this.challenge = challenge;
        }

        @Override
        public void onChallengeRequired(AuthenticationFactor type, String value) {
            // Produces "required <factor> <value>"; for example, factor Barcode with value BADGE-1
            // gives "required Barcode BADGE-1".
            outcome = "required " + type + " " + value;
        }

        @Override
        public void onInitiateLoginFailed(AuthenticationFactor type, String value) {
            outcome = "failed " + type + " " + value;
        }

        @Override
        public void onChallengeCancelled() {
            outcome = "cancelled";
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reply holding a challenge session with a token and a timeout, plus Password as the next
     * factor; the first test checks that this factor reaches the host.
     */
    private static final String CHALLENGE = "{\"ChallengeSession\":{\"Token\":\"session-1\",\"Timeout\":300},\"NextChallenge\":{\"FactorID\":\"Password\"}}";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; scan reads the real URL back from it.
        server = new StubServer(folder.getRoot().toPath(), 0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A scan on a device that holds the shared key (an earlier password sign-in's) when key is given. */
    private Host scan(String reply, byte[] key) throws Exception {
        // The stub answers a call with the JSON file of that call's name in its folder, so this
        // file becomes the InitiateLogin reply.
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Core.Authentication.InitiateLogin.json"),
                reply.getBytes(StandardCharsets.UTF_8));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AppEnvironment.initialize(host.getApplication());
        // Strips the scheme because the preference holds only host and port; commit writes
        // synchronously, so the values are in place before the fragment reads them.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString("prefServer", server.getUrl().replace("http://", "")).putBoolean("prefUseHTTPS", false).commit();
        if (key != null) {
            // The key is saved under the address of the selected environment, which comes from the
            // preference just written, so this step must follow the edit above.
            KeyStorage.saveKey(host, new AppConfiguration(host).getSelectedEnvironment().getAddress(), key);
        }
        host.getSupportFragmentManager().beginTransaction()
                .add(ChallengeFragment.newInstance(AuthenticationFactor.Barcode, "BADGE-1"), ChallengeFragment.TAG).commitNow();
        // Polls at most 1000 times, 5 ms apart, idling the main looper so results posted back to
        // it reach the host; if no outcome arrives, outcome stays null and the test's assertions
        // fail.
        for (int i = 0; i < 1000 && host.outcome == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return host;
    }

    @Test
    public void challengeSessionSignsInAndHandsOnTheFirstChallenge() throws Exception {
        // A 16-byte key is saved first, so the scan can take the challenge path.
        Host host = scan(CHALLENGE, new byte[16]);

        assertEquals("succeeded", host.outcome);
        assertTrue(Connection.isAuthenticated(host.session.getConnection()));
        assertEquals(FactorID.Password, host.challenge.getFactorID());
    }

    @Test
    public void aChallengeOnADeviceWithoutASharedKeyGoesThePasswordWay() throws Exception {
        // Same reply but no saved key: the host is handed the factor and value back instead of a
        // session.
        assertEquals("required Barcode BADGE-1", scan(CHALLENGE, null).outcome);
    }

    @Test
    public void badgeWithoutFactorConfigurationIsHandedBack() throws Exception {
        // A reply flagging missing factor configuration ends in the same callback as a missing
        // key.
        assertEquals("required Barcode BADGE-1", scan("{\"FactorConfigurationMissing\":true}", null).outcome);
    }
}
