/*
 * Runs the multi-factor challenge screen on a connection the test opens itself, against a
 * StubServer on an empty folder. startPasswordChallenge writes the answer command's reply,
 * connects with a session token, installs that connection and settings as the application context,
 * and starts the activity with a password challenge and an encoded key in its extras. The tests
 * type an answer, click and idle the looper. They then check either the relaunch intent carrying
 * the login ID and success token, or that a follow-on challenge has replaced the password field,
 * including after a stop and resume.
 */
package com.brivitra.haiku.android.authentication.multifactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.serialization.TransportNames;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.login.multifactor.ecf.Challenge;
import com.brivitra.util.KeyEncoding;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubServer;

/** Multi-factor login: a challenge answer goes to the server scrambled with the shared key, and a success token relaunches the app to log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeFactorLoginActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The folder starts empty; only the reply file a test writes exists when it runs.
        server = new StubServer(folder.getRoot().toPath(), 0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Kept in a field so the success test can check afterwards that it is no longer authenticated.
     */
    private Connection connection;

    /** The challenge screen on a signed-in connection, showing the server's first challenge, a password; the server answers with the given reply. */
    private ActivityController<ChallengeFactorLoginActivity> startPasswordChallenge(String answerReply) throws Exception {
        // Written before the activity starts, so the first answer the screen sends gets this
        // reply.
        Files.write(folder.getRoot().toPath().resolve("Epic.Mobile.Core.Authentication.AnswerChallenge.json"),
                answerReply.getBytes(StandardCharsets.UTF_8));
        // The cast picks the EpicSettings constructor overload for a null argument.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("challenge-session");
        connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        Application application = RuntimeEnvironment.getApplication();
        ((HaikuApplication) application).setApplicationContext(EpicApplicationContext.create(connection, settings));
        // Builds a minimal challenge whose only field is FactorID Password, parsed with the same
        // Gson the transport uses.
        Challenge challenge = TransportNames.getGson().fromJson("{\"FactorID\":\"Password\"}", Challenge.class);
        Intent intent = new Intent(application, ChallengeFactorLoginActivity.class)
                .putExtras(ChallengeFactorLoginActivity.ExtrasFactory.createExtras(challenge, KeyEncoding.encode(new byte[16])));
        return Robolectric.buildActivity(ChallengeFactorLoginActivity.class, intent).setup();
    }

    @Test
    public void aScrambledPasswordAnswerWithASuccessTokenRelaunchesTheLogin() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ChallengeFactorLoginActivity activity = startPasswordChallenge("{\"SuccessToken\":\"token-7\",\"LoginID\":\"nurse\"}").get();
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();
        Intent relaunch = null;
        // Polls up to 400 rounds for an activity started through the application, which is how the
        // relaunch shows up.
        for (int i = 0; i < 400 && relaunch == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            relaunch = shadowOf(application).getNextStartedActivity();
        }

        assertNotNull(relaunch);
        assertEquals("nurse", relaunch.getStringExtra("multiFactor.loginID"));
        assertEquals("token-7", relaunch.getStringExtra("multiFactor.successToken"));
        String body = server.getLog().get(0)[1];
        assertTrue(body.contains("Answer"));
        // The body carries an Answer but not the typed password in plain text.
        assertFalse(body.contains("secret"));
        // After a success token the test's own connection is no longer authenticated.
        assertFalse(Connection.isAuthenticated(connection));
    }

    @Test
    public void aFollowOnChallengeStaysShownWhenTheUserComesBackToTheApp() throws Exception {
        ActivityController<ChallengeFactorLoginActivity> controller = startPasswordChallenge("{\"NextChallenge\":{\"FactorID\":\"PIN\"}}");
        ChallengeFactorLoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();
        // The follow-on challenge shows by removing the password field from the layout, so the
        // wait ends once it is gone.
        for (int i = 0; i < 400 && activity.findViewById(R.id.login_password) != null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(activity.findViewById(R.id.login_password));

        // Runs a full pause, stop, restart and resume cycle. The field must stay absent, meaning
        // the screen does not fall back to the first challenge.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.findViewById(R.id.login_password));
    }
}
