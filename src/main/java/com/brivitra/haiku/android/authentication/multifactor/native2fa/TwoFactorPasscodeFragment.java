/*
 * A native two-factor step answered by typing the passcode: the subclass gives the layout (with
 * the passcode_input field) and the validator, which readies the passcode with the step's key; the
 * scrambled passcode goes to the Listener with the step's key version, a failure as an error.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivitra.rover.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class TwoFactorPasscodeFragment extends Native2FAFragment implements Validate2FAPasscode.Callback {

    protected abstract int getLayoutId();

    /** Called with the typed passcode and the step's key. */
    protected abstract Function2<String, String, Unit> createValidator();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public boolean submitPasscode() {
        EditText input = getView() == null ? null : (EditText) getView().findViewById(R.id.passcode_input);
        if (isSubmitting() || input == null || TextUtils.isEmpty(input.getText())) {
            return false;
        }
        setSubmitting(true);
        createValidator().invoke(input.getText().toString(), getPayload().getKey());
        return true;
    }

    @Override
    public boolean showsAcceptBar() {
        return true;
    }

    @Override
    public void onPasscodeFailure(String message) {
        setSubmitting(false);
        getListener().onNative2FAError(message);
    }

    @Override
    public void onPasscodeSubmitted(String passcode, String encryptedPasscode) {
        setSubmitting(false);
        getListener().onPasscodeResult(getPayload().getSubKey(), encryptedPasscode);
    }

    /** The typed answer is given up: the field is emptied for a new one. */
    protected void onCancel() {
        setSubmitting(false);
        EditText input = getView() == null ? null : (EditText) getView().findViewById(R.id.passcode_input);
        if (input != null) {
            input.setText("");
        }
    }
}
