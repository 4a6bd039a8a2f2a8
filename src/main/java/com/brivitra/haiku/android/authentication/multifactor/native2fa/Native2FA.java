/*
 * A native two-factor step (Native2FAFragment): its settings travel in the fragment's arguments
 * (parsePayload reads them back, e.g. from the extras a login's one-time passcode step starts
 * with), and its host keeps the step's one SignalR subscription (SubscriberHost). A login's step
 * reports to Callbacks: success with the login's token and ID, a failure, or a cancel.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

import android.os.Bundle;

import com.brivitra.haiku.android.signalR.SignalRSubscriber;
import com.brivitra.login.multifactor.OTPErrorPayload;

public final class Native2FA {
    private Native2FA() {
    }

    public interface SubscriberHost {
        void bindSubscriber(SignalRSubscriber subscriber);

        Native2FASubscriber getNative2FASubscriber();
    }

    public interface Callbacks extends SubscriberHost {
        void cancel(boolean cancelled);

        void onLoginSuccess(String token, String loginID);

        void onAuthenticationFailed(FailureReason failedReason);
    }

    public static OTPErrorPayload parsePayload(Bundle arguments) {
        return (OTPErrorPayload) arguments.getSerializable(Native2FAFragment.PAYLOAD_KEY);
    }
}
