/*
 * Customises the shared two-factor passcode screen with its own layout, instruction text and a
 * validator built on Validate2FAPasscode. After each submit or failure, and on cancel, it reports
 * to a PasscodeCallbacks looked up from the host through ActivityServiceLocator. Once the view
 * exists, the host also receives the input field to bind. The host must therefore provide that
 * interface.
 */
package com.brivitra.authentication.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthLayouts;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.TwoFactorPasscodeFragment;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Validate2FAPasscode;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class PasscodeFragment extends TwoFactorPasscodeFragment {

    @Override
    protected int getLayoutId() {
        return AuthLayouts.passcode_authentication;
    }

    @Override
    protected Function2<String, String, Unit> createValidator() {
        // Implements the Kotlin two-argument function type: each call validates the passcode
        // against its confirmation, reports back to this fragment and returns Unit.
        return new Function2<String, String, Unit>() {
            @Override
            public Unit invoke(String passcode, String confirmPasscode) {
                new Validate2FAPasscode(getHaikuApplication())
                        .validate(passcode, confirmPasscode, PasscodeFragment.this);
                return Unit.INSTANCE;
            }
        };
    }

    @Override
    public void onPasscodeFailure(String message) {
        super.onPasscodeFailure(message);
        // Runs the base handling first, then tells the host the attempt has ended.
        ActivityServiceLocator.get(this, PasscodeCallbacks.class).onAttemptFinished();
    }

    @Override
    public void onPasscodeSubmitted(String passcode, String confirmPasscode) {
        super.onPasscodeSubmitted(passcode, confirmPasscode);
        // Successful submits end the attempt the same way failures do.
        ActivityServiceLocator.get(this, PasscodeCallbacks.class).onAttemptFinished();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // Cancellation goes to a separate hook from attempt completion.
        ActivityServiceLocator.get(this, PasscodeCallbacks.class).onCancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView text = (TextView) view.findViewById(AuthIds.passcode_text);
        text.setText(AuthStrings.passcode_instructions);

        EditText input = (EditText) view.findViewById(AuthIds.passcode_input);
        // Hands the passcode input field to the host once the view exists.
        ActivityServiceLocator.get(this, PasscodeCallbacks.class).bindInput(input);
    }

    /**
     * Host-side hooks, looked up again on every event rather than cached.
     */
    public interface PasscodeCallbacks {

        void onCancel();

        void bindInput(EditText editText);

        void onAttemptFinished();
    }
}
