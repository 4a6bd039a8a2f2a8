package com.brivitra.haiku.android.authentication.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FAFragment;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FASubscriber;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.login.multifactor.OTPErrorPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The one-time passcode step of a login: it starts the session's timeout from the step's settings, waits on one push subscription, and hands the login's token and ID back (or a cancel on back). */
@RunWith(RobolectricTestRunner.class)
public class OTPAuthenticationActivityTest {
    private final HaikuApplication application = (HaikuApplication) RuntimeEnvironment.getApplication();

    private OTPAuthenticationActivity start() {
        OTPErrorPayload payload = new OTPErrorPayload("https://push.invalid/hub", "push-token", "key", "1", null, null, "nurse", "oauth-1", 120);
        Intent intent = new Intent(application, OTPAuthenticationActivity.class).putExtras(Native2FAFragment.Companion.createArguments(payload));
        OTPAuthenticationActivity activity = Robolectric.buildActivity(OTPAuthenticationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private List<Object> subscribers() {
        return application.snackbar.getSubscribers(OTPAuthenticationActivity.class);
    }

    @Test
    public void theStepWaitsOnOnePushSubscriptionAndReturnsTheLoginsToken() {
        OTPAuthenticationActivity activity = start();

        assertEquals(120, application.getEpicSettings().getSessionTimeout());
        assertEquals(1, subscribers().size());
        Native2FASubscriber subscriber = (Native2FASubscriber) subscribers().get(0);
        assertTrue(subscriber.isSubscribed());

        activity.onLoginSuccess("token-5", "nurse");

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("token-5", shadow.getResultIntent().getStringExtra("multiFactor.successToken"));
        assertEquals("nurse", shadow.getResultIntent().getStringExtra("multiFactor.loginID"));
        assertTrue(subscribers().isEmpty());
        assertTrue(!subscriber.isSubscribed());
    }

    @Test
    public void backCancelsTheStepWithoutAToken() {
        OTPAuthenticationActivity activity = start();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getStringExtra("multiFactor.successToken"));
        assertTrue(subscribers().isEmpty());
    }
}
