/*
 * Handles the biometric step of device authentication by driving a nested BaseBiometricFragment
 * and reacting to its listener events. There is no accept button: refreshSubmitState starts the
 * prompt whenever this is the active device. A successful scan sends a
 * StoreBiometricValidationResult command with the login id, device id, required user id value and
 * the enabled flag. The command's callbacks then either complete the device with the returned
 * employee id or show a snackbar whose retry action restarts the prompt.
 */
package com.brivitra.authentication.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.biometric.BiometricPrompt;

import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthLayouts;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.AuthenticationSettingsHost;
import com.brivitra.authentication.command.StoreBiometricValidationResult;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.login.biometric.BaseBiometricFragment;
import com.brivitra.login.biometric.FingerprintTokenStore;

public final class BiometricAuthenticationFragment extends AuthenticationDeviceFragment implements
        BaseBiometricFragment.BiometricAuthListener, StoreBiometricValidationResult.Callback {
    private BaseBiometricFragment biometricFragment;

    /**
     * Turns the controller's required user id value into a string for the command's String
     * parameter.
     */
    private final String getAuthenticationTypeId() {
        AuthenticationSettingsHost settingsHost = getController();
        return String.valueOf(settingsHost.getUserIdRequired());
    }

    private final String getLoginId() {
        AuthenticationSettingsHost settingsHost = getController();
        String loginId = settingsHost.getLoginId();
        // A missing login id is sent as an empty string rather than null.
        if (loginId == null) {
            loginId = "";
        }
        return loginId;
    }

    private final boolean isAuthenticationEnabled() {
        return getController().isDifferentUserAllowed();
    }

    private final void showErrorWithRetry(String message) {
        String retry = getString(AuthStrings.retry);
        // Retry restarts the nested biometric prompt; if that fragment was not found, the tap does
        // nothing.
        showSnackbarWithAction(message, retry, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseBiometricFragment it = BiometricAuthenticationFragment.this.biometricFragment;
                if (it != null) {
                    it.startAuthentication();
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return AuthStrings.biometric_title;
    }

    @Override
    protected int getContentLayoutRes() {
        return AuthLayouts.biometric_authentication;
    }

    /**
     * Reports a limit of one attempt to the base class.
     */
    @Override
    protected int getMaxAttempts() {
        return 1;
    }

    @Override
    protected void submitDevice() {
        // The accept bar is hidden in onResume, so no button leads here; calling this throws.
        throw new UnsupportedOperationException("There should be no accept button for this.");
    }

    @Override
    protected void setAuthenticating(boolean value) {
    }

    @Override
    protected boolean refreshSubmitState() {
        // Always returns false; the base call still runs for its own effects, and for the active
        // device the prompt starts as a side effect.
        super.refreshSubmitState();
        if (!isActiveDevice()) {
            return false;
        }
        BaseBiometricFragment fragment = biometricFragment;
        if (fragment != null) {
            fragment.startAuthentication();
            return false;
        }
        return false;
    }

    @Override
    protected void handleInput(String inputText) {
    }

    @Override
    public void onResume() {
        super.onResume();
        setAcceptBarVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found in the child manager by id once the view exists; it stays null until then, which
        // is why each use checks it.
        biometricFragment = (BaseBiometricFragment) getChildFragmentManager().findFragmentById(AuthIds.biometric_fragment);
    }

    @Override
    public void onAuthStarted() {
        // Applies the listener defaults, then clears any earlier error snackbar.
        BaseBiometricFragment.BiometricAuthListener.ListenerDefaults.noOp(this);
        dismissSnackbar();
    }

    @Override
    public void onAuthSucceeded(BiometricPrompt.AuthenticationResult result) {
        // Marks authentication as in progress before sending the command; the outcome comes back
        // through this fragment's callback methods.
        startAuthenticating();
        StoreBiometricValidationResult storeBiometricValidationResult = StoreBiometricValidationResult.INSTANCE;
        Connection epicConnection = getEpicConnection();
        String loginId = getLoginId();
        String deviceId = getDeviceId();
        storeBiometricValidationResult.execute(epicConnection, loginId, deviceId, getAuthenticationTypeId(), isAuthenticationEnabled(), this);
    }

    @Override
    public void onLockout() {
        // A lockout clears the stored fingerprint tokens and fails the device without a message.
        FingerprintTokenStore store = FingerprintTokenStore.create(getContext());
        store.clear();
        failDevice(null);
    }

    @Override
    public void onError(CharSequence message) {
        // Prompt errors show a plain snackbar with no retry action.
        showSnackbar(message.toString(), null);
    }

    @Override
    public void onBiometricError(CommandError error) {
        // Command failures show a generic message with retry, then update the fallback state.
        String errorMessage = getString(AuthStrings.problem_while_authenticating);
        showErrorWithRetry(errorMessage);
        refreshFallbackState();
    }

    @Override
    public void onErrorMessage(String errorMessage) {
        showErrorWithRetry(errorMessage);
        refreshFallbackState();
    }

    @Override
    public void onEmpIdSubmitted(String empId) {
        // Stores the returned id on the controller, refreshes the fallback state, then completes
        // the device.
        getController().setUserId(empId);
        refreshFallbackState();
        completeDevice();
    }
}
