/*
 * A native two-factor step's screen part: it holds the step's settings (an OTPErrorPayload from
 * Companion.createArguments), binds the SignalR subscription for the push answer to its host
 * once, and waits for that answer; a subclass may take a typed passcode instead and reports it
 * to its Listener, the host that runs the step inside a task.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.login.multifactor.OTPErrorPayload;

public class Native2FAFragment extends BaseFragment<Object, Object> {

    static final String PAYLOAD_KEY = "Native2FAPayload";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Bundle createArguments(OTPErrorPayload payload) {
            Bundle args = new Bundle();
            args.putSerializable(PAYLOAD_KEY, payload);
            return args;
        }
    }

    public interface Listener extends Native2FA.SubscriberHost {
        void onPasscodeResult(String keyVersion, String encryptedPasscode);

        void onNative2FAStatusChanged(Native2FAStatus status);

        void onNative2FAError(String message);

        void onNative2FAFinished(boolean canRetry);
    }

    private boolean submitting;

    protected OTPErrorPayload getPayload() {
        return Native2FA.parsePayload(getArguments());
    }

    protected Listener getListener() {
        return ActivityServiceLocator.get(this, Listener.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // One subscription a step: a host that already holds one keeps it.
        OTPErrorPayload payload = getPayload();
        Native2FA.SubscriberHost listener = ActivityServiceLocator.get(this, Native2FA.SubscriberHost.class);
        if (payload != null && !TextUtils.isEmpty(payload.getSignalRServiceUrl()) && listener.getNative2FASubscriber() == null) {
            listener.bindSubscriber(new Native2FASubscriber(requireContext(), payload.getSignalRServiceUrl(), payload.getSignalRAccessToken()));
        }
    }

    /** Starts readying the typed passcode; false when nothing was started (the push answers). */
    public boolean submitPasscode() {
        return false;
    }

    public boolean isSubmitting() {
        return submitting;
    }

    protected void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }

    /** True when the step takes a typed answer, so its host shows the accept bar. */
    public boolean showsAcceptBar() {
        return false;
    }
}
