/*
 * Tests OTPAuthenticationActivity in two ways: reached through a real launcher login answered by
 * the stub, and started directly from a built payload. The activity's push subscriber is read from
 * the application's snackbar registry, keyed by activity class, and an empty list shows that it
 * was removed. Push messages are fed in through SignalRPushNotificationService.deliver. The
 * assertions follow deliver with no looper idle, so its effects must be visible at once.
 */
package com.brivitra.haiku.android.authentication.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.authentication.LoginActivityTest;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FAFragment;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FASubscriber;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.login.multifactor.OTPErrorPayload;
import com.brivitra.pushnotifications.SignalRPushNotificationService;
import com.brivitra.rover.authentication.RoverLoginActivity;
import com.brivitra.rover.user.UserDrawerActivity;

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
import java.util.List;

import stubs.server.StubServer;

/** The one-time passcode step of a login: a password login the server answers with an "OTP.Error" body opens it; it starts the session's timeout from the step's settings, shows that it waits on one push subscription, and hands the token of the push approval and the login ID back, which signs in to home (or a cancel on back, its cancel button or a denial from the push). */
@RunWith(RobolectricTestRunner.class)
public class OTPAuthenticationActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared between the test and the activities, so both see the same settings and subscriber
     * registry.
     */
    private final HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();

    private OTPAuthenticationActivity start() {
        OTPErrorPayload payload = new OTPErrorPayload("https://push.invalid/hub", "push-token", "key", "1", null, null, "nurse", "oauth-1", 120);
        Intent intent = new Intent(application, OTPAuthenticationActivity.class).putExtras(Native2FAFragment.Companion.createArguments(payload));
        // After setup the main looper is idled once, so work posted during start-up has run before
        // the test acts.
        OTPAuthenticationActivity activity = Robolectric.buildActivity(OTPAuthenticationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private List<Object> subscribers() {
        // Subscribers registered under this activity class; the tests read index 0 as the push
        // subscriber and treat an empty list as unsubscribed.
        return application.snackbar.getSubscribers(OTPAuthenticationActivity.class);
    }

    @Test
    public void aLoginAnsweredWithAnOTPErrorOpensTheStepWhoseTokenSignsInToHome() throws Exception {
        Path data = folder.getRoot().toPath();
        // Started by a helper shared with the login tests, with SetDepartment among its replies.
        StubServer server = LoginActivityTest.startServer(data, "Epic.Mobile.Core.SetDepartment");
        // The test relies on this ".error.json" file being served for the authenticate call while
        // it exists.
        Path otpError = data.resolve(LoginActivityTest.AUTHENTICATE + ".error.json");
        Files.write(otpError, ("{\"Type\":\"OTP.Error\",\"SignalRServiceUrl\":\"https://push.invalid/hub\",\"SignalRAccessToken\":\"push-token\","
                + "\"LoginID\":\"nurse\",\"OauthToken\":\"oauth-1\",\"Timeout\":120}").getBytes(StandardCharsets.UTF_8));
        RoverLoginActivity login = Robolectric.buildActivity(RoverLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("nurse");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // peek leaves the intent queued, so it can be read again below.
        for (int i = 0; i < 400 && shadowOf(login).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent step = shadowOf(login).peekNextStartedActivityForResult().intent;
        assertEquals(OTPAuthenticationActivity.class.getName(), step.getComponent().getClassName());

        OTPAuthenticationActivity activity = Robolectric.buildActivity(OTPAuthenticationActivity.class, step).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The 120 in the error body's Timeout becomes the session timeout once the step starts.
        assertEquals(120, application.getEpicSettings().getSessionTimeout());
        Native2FASubscriber subscriber = (Native2FASubscriber) subscribers().get(0);
        assertTrue(subscriber.isSubscribed());

        TextView state = activity.findViewById(R.id.native_2fa_status);
        assertEquals(activity.getString(R.string.native_2fa_waiting), state.getText().toString());

        // The approval arrives by push.
        SignalRPushNotificationService.deliver(application, "{\"Token\":\"token-5\"}");
        // A token approval sets RESULT_OK, takes the subscriber out of the registry and ends its
        // subscription.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(subscribers().isEmpty());
        assertTrue(!subscriber.isSubscribed());

        // Swaps the error reply for the normal one before the result goes back, so the retried
        // login succeeds.
        Files.delete(otpError);
        Files.copy(Paths.get("src/test/resources/login", LoginActivityTest.AUTHENTICATE + ".json"), data.resolve(LoginActivityTest.AUTHENTICATE + ".json"));
        // The result intent carries the approval token and the login ID back to the launcher.
        shadowOf(login).receiveResult(step, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        for (int i = 0; i < 400 && !login.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        assertEquals(UserDrawerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Entry 1 is the retried login: it sends the login ID as the user name and the push token
        // as the password.
        assertTrue(server.getLog().get(1)[1].contains("\"Username\":\"nurse\",\"Password\":\"token-5\""));
    }

    @Test
    public void backTheCancelButtonAndADenialFromThePushEndTheStepWithoutAToken() {
        OTPAuthenticationActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A result intent is still set, but it has no multiFactor.successToken extra.
        assertNull(shadowOf(activity).getResultIntent().getStringExtra("multiFactor.successToken"));
        assertTrue(subscribers().isEmpty());

        OTPAuthenticationActivity cancelled = start();
        cancelled.findViewById(R.id.native_2fa_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        OTPAuthenticationActivity denied = start();
        // A denial status, unlike a token, finishes with RESULT_CANCELED.
        SignalRPushNotificationService.deliver(application, "{\"Status\":\"DeniedFromPush\"}");
        assertTrue(denied.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
    }
}
