/*
 * Checks a user id and password against the server as one device step. The user id field appears
 * only when a different user is allowed and no login id is known; otherwise the controller's login
 * id is sent with the typed password. submitDevice sends ValidateUser and disables both fields.
 * The three ValidateUser callbacks then re-enable the fields for retries, complete the device with
 * the returned login id, or fail it, and each one refreshes the fallback state.
 */
package com.brivitra.authentication.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthLayouts;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.command.ValidateUser;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.barcoding.UserBarcodeReceiver;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.util.EnumUtils;
import com.google.android.material.textfield.TextInputLayout;

public class CredentialsFragment extends AuthenticationDeviceFragment implements UserBarcodeReceiver, ValidateUser.Callback {
    private TextInputLayout inputLayout;
    private EditText userIdField;
    private EditText passwordField;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment;
     * setAuthenticating posts field changes through it.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getContentLayoutRes() {
        return AuthLayouts.credentials_fragment;
    }

    @Override
    public int getTitleRes() {
        return AuthStrings.credentials_title;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view == null){
            throw new IllegalStateException("View must be inflated");
        }

        userIdField = (EditText) view.findViewById(AuthIds.user_id_edit_text);
        passwordField = (EditText) view.findViewById(AuthIds.password_edit_text);
        inputLayout = (TextInputLayout) view.findViewById(AuthIds.password_input_layout);

        userIdField.addTextChangedListener(textWatcher);
        userIdField.setFocusable(true);
        userIdField.setFocusableInTouchMode(true);
        userIdField.setOnFocusChangeListener(focusChangeListener);

        // Only the password field carries the editor action listener, and only the user id field
        // carries the focus listener.
        passwordField.setOnEditorActionListener(editorActionListener);
        passwordField.addTextChangedListener(textWatcher);
        passwordField.setFocusable(true);
        passwordField.setFocusableInTouchMode(true);

        return view;
    }

    @Override
    protected void submitDevice() {
        // Ignored after completion or when either value is empty; the user comes from the field
        // only when that field is shown.
        if (isDeviceDone()) return;

        final String user = shouldShowUserIdField() ? userIdField.getText().toString() : getController().getLoginId();
        final String pass = passwordField.getText().toString();

        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) return;

        // false disables both fields while the request runs; the callbacks enable them again when
        // a retry is possible.
        setAuthenticating(false);
        startAuthenticating();

        final AuthenticationRequirement context = EnumUtils.findByValue(AuthenticationRequirement.class, getController().getUserIdRequired());
        // The password is read again from the field and the context comes from userIdRequired; the
        // device id and current settings user id go along, and results arrive through the Callback
        // methods.
        ValidateUser.Companion.execute(getEpicConnection(), getEpicSettings(), user, passwordField.getText().toString(), context, getDeviceId(), getController().isDifferentUserAllowed(), getEpicSettings().getUserID(), this);
    }

    @Override
    public void onValidationFailed() {
        // Re-enables the fields and offers a snackbar action that calls submitDevice again with
        // whatever the fields then hold.
        setAuthenticating(true);
        showRetryPrompt();
        refreshFallbackState();
    }

    @Override
    public void onUserValidated(String loginId) {
        // Stores the login id returned by the server rather than the typed value, then completes.
        refreshFallbackState();
        getController().setLoginId(loginId);
        completeDevice();
    }

    @Override
    public void onUserInvalid(String errorMessage, boolean isRetryable) {
        // Fields re-enable only for retryable errors; a non-retryable one fails the device with
        // the message and leaves them disabled.
        setAuthenticating(isRetryable);

        if (isRetryable) {
            handleFailedAttempt(errorMessage);
        } else {
            failDevice(errorMessage);
        }

        refreshFallbackState();
    }

    @Override
    protected void collapseContainer() {
        super.collapseContainer();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // Focus goes to the first field the user must fill; posted so it runs after the
                // collapse, and skipped once detached.
                if(shouldShowUserIdField()) {
                    focusField(userIdField);
                } else {
                    focusField(passwordField);
                }
            }
        });
    }

    private void focusField(final EditText field) {
        field.requestFocus();
        if(getActivity() != null) {
            KeyboardUtils.showKeyboard(getActivity(), field);
        }
    }

    @Override
    protected void handleInput(final String errorMessage) {
        // Without a Haiku activity to host a snackbar, the message falls back to a long toast;
        // otherwise the snackbar action clears the password and refocuses it.
        if (getHaikuActivity() == null) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        } else {
            final String action = getString(AuthStrings.credentials_error_action);
            showSnackbarWithAction(errorMessage, action, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    passwordField.setText("");
                    focusField(passwordField);
                }
            });
        }
    }

    @Override
    protected boolean refreshSubmitState() {
        // Returns the base result unchanged and only updates visibility; when the user id is
        // hidden, hints are cleared and disabled on the password field and its layout.
        final boolean canSubmit = super.refreshSubmitState();

        if (shouldShowUserIdField()) {
            userIdField.setVisibility(View.VISIBLE);
        } else {
            userIdField.setVisibility(View.GONE);
            passwordField.setHint("");
            inputLayout.setHint("");
            inputLayout.setHintEnabled(false);
        }

        return canSubmit;
    }

    @Override
    protected void setAuthenticating(final boolean authenticating) {
        // true enables both fields and false disables them; the change runs later on the handler's
        // thread, not during this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                userIdField.setEnabled(authenticating);
                passwordField.setEnabled(authenticating);
            }
        });
    }

    @Override
    protected boolean canSubmit() {
        if (!super.canSubmit()) {
            return false;
        }

        // The fields are null before onCreateView, so submission stays off until the view exists.
        if (userIdField == null || passwordField == null) {
            return false;
        }

        // Example: with the user id field hidden, only a non-empty password is needed; with it
        // shown, both must be non-empty.
        return (!shouldShowUserIdField() || !TextUtils.isEmpty(userIdField.getText()))
                && !TextUtils.isEmpty(passwordField.getText());
    }

    private boolean shouldShowUserIdField() {
        // Both must hold: a different user is allowed and the controller's login id is empty.
        return getController().isDifferentUserAllowed() && TextUtils.isEmpty(getController().getLoginId());
    }

    private void showRetryPrompt() {
        final String message = getString(AuthStrings.credentials_retry_message);
        final String action = getString(AuthStrings.credentials_retry_action);
        showSnackbarWithAction(message, action, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Let's attempt again
                submitDevice();
            }
        });
    }

    @Override
    public void onUserBarcodeReceived(@NonNull final String userID, @NonNull final String loginID) {
        // Barcodes are ignored when the field is hidden or not yet created; otherwise the loginID
        // fills it and focus jumps to the password.
        if (shouldShowUserIdField() && userIdField != null) {
            userIdField.setText(loginID);

            focusField(passwordField);
        }
    }
}
