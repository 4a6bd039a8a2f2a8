/*
 * A native two-factor step's screen part: it holds the step's settings (an OTPErrorPayload from
 * Companion.createArguments), binds the SignalR subscription for the push answer to its host
 * once, and waits for that answer, showing the step's state and a cancel button; a subclass may
 * take a typed passcode instead and reports it to its Listener, the host that runs the step
 * inside a task. The push answer is a JSON message: the approval's "Token", or the "Status"
 * (a Native2FAStatus name) that ends the step; a login's step (Native2FA.Callbacks) signs in with
 * the token and the step's login ID, a task's step hands the token on as its passcode.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.login.multifactor.OTPErrorPayload;
import com.brivitra.rover.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.native_2fa_push_fragment, container, false);
        view.findViewById(R.id.native_2fa_cancel).setOnClickListener(v -> ActivityServiceLocator.get(this, Native2FA.Callbacks.class).cancel(true));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // One subscription a step: a host that already holds one keeps it. The shown step hears it.
        OTPErrorPayload payload = getPayload();
        Native2FA.SubscriberHost listener = ActivityServiceLocator.get(this, Native2FA.SubscriberHost.class);
        if (payload != null && !TextUtils.isEmpty(payload.getSignalRServiceUrl()) && listener.getNative2FASubscriber() == null) {
            listener.bindSubscriber(new Native2FASubscriber(requireContext(), payload.getSignalRServiceUrl(), payload.getSignalRAccessToken()));
        }
        if (listener.getNative2FASubscriber() != null) {
            listener.getNative2FASubscriber().setReceiver(this::onPushAnswer);
        }
    }

    private void onPushAnswer(String message) {
        JsonObject answer = JsonParser.parseString(message).getAsJsonObject();
        Native2FA.Callbacks login = ActivityServiceLocator.getService(this, Native2FA.Callbacks.class, false);
        if (answer.has("Token")) {
            if (login != null) {
                login.onLoginSuccess(answer.get("Token").getAsString(), getPayload().getLoginID());
            } else {
                getListener().onPasscodeResult(getPayload().getSubKey(), answer.get("Token").getAsString());
            }
            return;
        }
        Native2FAStatus status = Native2FAStatus.valueOf(answer.get("Status").getAsString());
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.native_2fa_status)).setText(status.name());
        }
        if (login != null) {
            login.onAuthenticationFailed(FailureReason.valueOf(status.name()));
        } else {
            getListener().onNative2FAStatusChanged(status);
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
