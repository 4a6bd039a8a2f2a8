/*
 * The web-form authentication step: submitting opens the environment's web sign-in form
 * (WebFormAuthActivity, address from the environment's LOGIN.WEB_FORM_AUTH_URL setting); the token
 * it hands back is validated on the server (ValidateWebFormAuth), whose user ID completes the step.
 * A cancelled form leaves the step as it was; a failed one fails the step.
 */
package com.brivitra.authentication.fragment;

import android.content.Intent;
import android.text.TextUtils;

import app.config.Environment;

import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.command.ValidateWebFormAuthCommand;
import com.brivitra.authentication.command.ValidateWebFormAuthListener;
import com.brivitra.authentication.webform.model.WebFormAuthResponse;
import com.brivitra.rover.R;

/**
 * Also receives the server's verdict on the form's token through ValidateWebFormAuthListener.
 */
public class WebFormDeviceFragment extends AuthenticationDeviceFragment implements ValidateWebFormAuthListener {

    /**
     * Tags the sign-in form's result so that onActivityResult ignores results started for other
     * requests.
     */
    private static final int REQUEST_CODE_WEB_FORM = 5530;

    /**
     * The form activity's result codes. Any other code, such as the platform's cancel result, is
     * treated as a cancelled form.
     */
    private static final int RESULT_RESPONSE = 3567;
    private static final int RESULT_FAILURE = 2730;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.web_form_device;
    }

    @Override
    protected int getTitleRes() {
        return AuthStrings.reauthenticationTitle;
    }

    @Override
    protected void handleInput(String inputText) {
        // This step takes no typed input, so any text is only shown to the user.
        showSnackbar(inputText, null);
    }

    /**
     * Left empty, so this step shows no busy state of its own while authenticating.
     */
    @Override
    protected void setAuthenticating(boolean value) {
    }

    @Override
    protected void submitDevice() {
        Environment environment = getHaikuApplication().getEnvironment();
        // Both a missing environment and a missing setting leave url null; TextUtils.isEmpty
        // catches that as well as an empty address.
        String url = environment == null ? null : environment.getCustomSettings().get("LOGIN.WEB_FORM_AUTH_URL");
        if (TextUtils.isEmpty(url)) {
            failDevice(getString(AuthStrings.problem_while_authenticating));
            return;
        }
        startAuthenticating();
        startActivityForResult(WebFormAuthActivity.FACTORY.createIntent(requireContext(), url), REQUEST_CODE_WEB_FORM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so the base class still sees results for other request codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_WEB_FORM) {
            return;
        }
        if (resultCode == RESULT_RESPONSE) {
            // On this code the intent must carry the "AuthResponse" extra; data is not checked for
            // null.
            WebFormAuthResponse response = (WebFormAuthResponse) data.getSerializableExtra("AuthResponse");
            String loginId = getController().getLoginId();
            // A null login ID is sent as "". The answer arrives later in onValidationError or
            // onEmpIdReceived.
            ValidateWebFormAuthCommand.INSTANCE.sendValidateRequest(getEpicConnection(), loginId == null ? "" : loginId,
                    String.valueOf(getController().getUserIdRequired()), getDeviceId(), response.getPassThroughHeaders(),
                    response.getToken(), this);
        } else if (resultCode == RESULT_FAILURE) {
            failDevice(null);
        } else {
            // A cancelled form leaves the step as it was and only refreshes its fallback state.
            refreshFallbackState();
        }
    }

    @Override
    public void onValidationError(String message, boolean noRetry) {
        // When noRetry is set the whole step fails; otherwise the message counts as one failed
        // attempt. Both paths then refresh the fallback state.
        if (noRetry) {
            failDevice(message);
        } else {
            handleFailedAttempt(message);
        }
        refreshFallbackState();
    }

    @Override
    public void onEmpIdReceived(String empid) {
        // The user ID is stored on the controller before completeDevice so it is already there
        // when the step completes.
        getController().setUserId(empid);
        refreshFallbackState();
        completeDevice();
    }
}
