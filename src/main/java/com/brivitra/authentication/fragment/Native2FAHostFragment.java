/*
 * Runs the native two-factor step inside the authentication device flow: once the fragment is
 * active it fetches Native2FA settings from the server, then places a PasscodeFragment built from
 * those settings in the native_2fa_container. The child fragment, and a SignalR subscriber
 * registered under this class's key in the application snackbar, report status back through the
 * listener methods. An entered passcode is sent on with StoreOTPAuthResult. A TimeoutInfo started
 * when the settings arrive drives a TimeoutNotifier that is scheduled on resume and cancelled on
 * pause, so the timeout keeps counting across recreation but only fires while resumed. Every path
 * that ends the attempt clears the registered subscribers first.
 */
package com.brivitra.authentication.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthLayouts;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.command.GetNative2FASettings;
import com.brivitra.authentication.command.GetNative2FASettingsCallback;
import com.brivitra.authentication.command.StoreOTPAuthResult;
import com.brivitra.authentication.command.StoreOTPAuthResultCallback;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FAFragment;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FAStatus;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FASubscriber;
import com.brivitra.haiku.android.infrastructure.TimeoutListener;
import com.brivitra.haiku.android.infrastructure.TimeoutNotifier;
import com.brivitra.haiku.android.signalR.SignalRSubscriber;
import com.brivitra.login.multifactor.OTPErrorPayload;
import com.brivitra.util.EnumUtils;

import java.io.Serializable;

public class Native2FAHostFragment extends AuthenticationDeviceFragment implements GetNative2FASettingsCallback, StoreOTPAuthResultCallback, Native2FAFragment.Listener, PasscodeFragment.PasscodeCallbacks, TimeoutListener {
    /**
     * Set as soon as the settings request is sent and kept in saved state, so settings are
     * requested at most once per fragment, even across recreation.
     */
    private boolean loadedNative2FASettings = false;

    /**
     * Null until settings load; once set it survives recreation so onResume can reschedule only
     * the remaining time.
     */
    @Nullable
    private TimeoutInfo timeoutInfo = null;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh creation drops any subscribers left under this class key by an earlier instance;
        // a recreation keeps them and restores the load flag and timeout instead.
        if (savedInstanceState == null) {
            unsubscribeNative2FA();
        } else {
            loadedNative2FASettings = savedInstanceState.getBoolean("LoadedNative2FASettings", false);
            timeoutInfo = (TimeoutInfo) savedInstanceState.getSerializable("TimeoutInfo");
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return AuthLayouts.native_2fa_fragment;
    }

    @Override
    protected int getTitleRes() {
        return AuthStrings.native_2fa_title;
    }

    /**
     * A single attempt; an invalid passcode reaches handleFailedAttempt through
     * onNative2FAStatusChanged rather than through handleInput.
     */
    @Override
    protected int getMaxAttempts() {
        return 1;
    }

    @Override
    protected void handleInput(@NonNull final String userIdRequired) {
        throw new UnsupportedOperationException("This device only gets one invalid attempt, so we will never get a chance to handle it.");
    }

    /**
     * The child decides whether a passcode can go out; the authenticating state starts only when
     * submitPasscode returns true.
     */
    @Override
    protected void submitDevice() {
        if (getNative2FAFragment().submitPasscode()) {
            startAuthenticating();
        }
    }

    /**
     * The base result is ignored; true is returned only on the call that starts the settings load,
     * and false on every later call.
     */
    @Override
    protected boolean refreshSubmitState() {
        super.refreshSubmitState();

        if (shouldLoadNative2FASettings()) {
            loadNative2FASettings();
            return true;
        }

        return false;
    }

    @Override
    protected boolean canSubmit() {
        if (!super.canSubmit()) {
            return false;
        }

        // The child is null until settings have loaded and it has been placed, so submission stays
        // off until then and while the child is submitting.
        final Native2FAFragment fragment = getNative2FAFragment();
        return fragment != null && !fragment.isSubmitting();
    }

    @Override
    protected void setAuthenticating(final boolean authenticating) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The accept bar shows only when the child exists and asks for it.
        final Native2FAFragment fragment = getNative2FAFragment();
        if (fragment == null || !fragment.showsAcceptBar()) {
            setAcceptBarVisible(false);
        } else {
            setAcceptBarVisible(true);
        }

        // Re-arms with the seconds left rather than the original timeout; onPause cancels it
        // again.
        if (timeoutInfo != null) {
            TimeoutNotifier.Companion.schedule(getHaikuApplication(), AuthIds.native_2fa_timeout, timeoutInfo.remainingSeconds(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        TimeoutNotifier.Companion.cancel(getHaikuApplication(), AuthIds.native_2fa_timeout);
    }

    /**
     * Restores the accept bar that onResume may have hidden.
     */
    @Override
    public void onCancel() {
        setAcceptBarVisible(true);
    }

    @Override
    public void onAttemptFinished() {
        refreshFallbackState();
    }

    @Override
    public void bindInput(final EditText passcodeField) {
        passcodeField.addTextChangedListener(textWatcher);
    }

    @Override
    public void onPasscodeResult(final String keyVersion, final String encryptedPasscode) {
        // Subscribers are cleared before sending. The controller's user id requirement is then
        // mapped to an AuthenticationRequirement and sent with the device id and current settings
        // user id; success returns through onOTPAuthResultStored.
        unsubscribeNative2FA();
        final boolean differentUserAllowed = getController().isDifferentUserAllowed();
        final String loginId = getEpicSettings().getUserID();
        final AuthenticationRequirement context = EnumUtils.findByValue(AuthenticationRequirement.class, getController().getUserIdRequired());

        StoreOTPAuthResult.Companion.execute(getEpicConnection(), getDeviceId(), keyVersion, context, encryptedPasscode, differentUserAllowed, loginId, this);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("LoadedNative2FASettings", this.loadedNative2FASettings);
        outState.putSerializable("TimeoutInfo", this.timeoutInfo);
    }

    @Override
    public void onNative2FASettingsLoaded(@NonNull final GetNative2FASettings.Response response) {
        // A non-empty error message fails the device. Otherwise every settings field goes into the
        // child's arguments, including the timeout that also seeds TimeoutInfo below.
        if (!TextUtils.isEmpty(response.getErrorMessage())) {
            failDevice(response.getErrorMessage());
        } else {
            final Fragment passcodeFragment = new PasscodeFragment();
            final Bundle args = Native2FAFragment.Companion.createArguments(new OTPErrorPayload(
                    response.getSignalRServiceUrl(),
                    response.getSignalRAccessToken(),
                    response.getKey(),
                    response.getSubKey(),
                    response.getEventNotificationClientID(),
                    response.getEventNotificationAccessToken(),
                    response.getLoginID(),
                    response.getOauthToken(),
                    response.getTimeoutAsInt()));

            passcodeFragment.setArguments(args);

            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(AuthIds.native_2fa_container, passcodeFragment);
            transaction.commit();

            // After the child is placed, the busy indicator from loadNative2FASettings is hidden
            // and the device is marked selected before the timeout starts.
            hideBusyIndicator();
            onDeviceSelected();

            // The timeout clock starts when the settings arrive, not when the child first shows.
            timeoutInfo = new TimeoutInfo(response.getTimeoutAsInt());
            TimeoutNotifier.Companion.schedule(getHaikuApplication(), AuthIds.native_2fa_timeout, timeoutInfo.remainingSeconds(), this);
        }
    }

    /**
     * Hides the busy indicator started by loadNative2FASettings and fails the device with the
     * server's message.
     */
    @Override
    public void onRequestFailed(@NonNull final String serverError) {
        hideBusyIndicator();
        failDevice(serverError);
    }

    @Override
    public void bindSubscriber(@NonNull final SignalRSubscriber subscriber) {
        // Only one Native2FASubscriber may be registered under this class key; a second bind
        // throws before anything is added, and a new one is started only after registration.
        if (getNative2FASubscriber() != null) {
            throw new IllegalStateException("Cannot bind more than one Native2FASubscriber.");
        }

        getHaikuApplication().snackbar.addSubscriber(Native2FAHostFragment.class, subscriber);

        subscriber.start();
    }

    /**
     * The dismiss id is passed through as failDevice's message argument.
     */
    @Override
    public void onNative2FAError(final String otpNotificationDismissId) {
        unsubscribeNative2FA();
        failDevice(otpNotificationDismissId);
    }

    @Override
    public void onTimeout(final int notificationId) {
        // Other notification ids are ignored. A timeout is handled like a push denial: a long
        // toast, then a retryable finish.
        if (notificationId == AuthIds.native_2fa_timeout) {
            Toast.makeText(getContext(), AuthStrings.native_2fa_timeout_message, Toast.LENGTH_LONG).show();
            onNative2FAStatusChanged(Native2FAStatus.Timeout);
        }
    }

    @Override
    public void onNative2FAStatusChanged(@NonNull final Native2FAStatus status) {
        // Statuses not listed are ignored; InvalidPasscode passes a null message to
        // handleFailedAttempt.
        switch (status) {
            case InvalidPasscode:
                handleFailedAttempt(null);
                break;

            case Timeout:
            case DeniedFromPush:
                onNative2FAFinished(true /* canRetry */);
                break;
        }
    }

    @Override
    public void onNative2FAFinished(final boolean canRetry) {
        // Subscribers are always cleared. The device fails, with no message, only when a retry is
        // allowed, so a false canRetry just stops listening.
        unsubscribeNative2FA();

        if (canRetry) {
            failDevice(null);
        }
    }

    /**
     * The server's user id replaces the controller's before the device completes.
     */
    @Override
    public void onOTPAuthResultStored(final String userId) {
        getController().setUserId(userId);
        completeDevice();
        refreshFallbackState();
    }

    @Nullable
    @Override
    public Native2FASubscriber getNative2FASubscriber() {
        // Returns the first Native2FASubscriber under this class key, skipping other subscriber
        // types; null when there is none.
        for (SignalRSubscriber subscriber : getHaikuApplication().snackbar.<SignalRSubscriber>getSubscribers(Native2FAHostFragment.class)) {
            if (subscriber instanceof Native2FASubscriber) {
                return (Native2FASubscriber) subscriber;
            }
        }

        return null;
    }

    @Nullable
    private Native2FAFragment getNative2FAFragment() {
        // The cast assumes whatever sits in the container is a Native2FAFragment; the result is
        // null before the settings have loaded.
        return (Native2FAFragment) getChildFragmentManager().findFragmentById(AuthIds.native_2fa_container);
    }

    private boolean shouldLoadNative2FASettings() {
        // Loads only while active and not yet loaded.
        return !isInactive() && !loadedNative2FASettings;
    }

    private void loadNative2FASettings() {
        // The busy indicator shown here is hidden in onNative2FASettingsLoaded or onRequestFailed;
        // the flag is set right after the request goes out.
        showBusyIndicator();
        GetNative2FASettings.Companion.execute(getController().getLoginId(), getController().getUserIdRequired(), getEpicConnection(), this);
        loadedNative2FASettings = true;
    }

    private void unsubscribeNative2FA() {
        // Every subscriber is told to unsubscribe before the whole group is removed; with no
        // subscribers this just removes an empty group.
        for (final SignalRSubscriber subscriber : getHaikuApplication().snackbar.<SignalRSubscriber>getSubscribers(Native2FAHostFragment.class)) {
            subscriber.unsubscribe();
        }
        getHaikuApplication().snackbar.removeSubscribers(Native2FAHostFragment.class);
    }

    /**
     * Counts a timeout down on the elapsedRealtime clock; it is Serializable so it can travel in
     * the saved state Bundle.
     */
    private static class TimeoutInfo implements Serializable {
        private final int remainingSeconds;

        private final long startTime;

        TimeoutInfo(final int remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
            this.startTime = SystemClock.elapsedRealtime();
        }

        public int remainingSeconds() {
            // startTime minus now is zero or negative, so elapsed whole seconds are subtracted.
            // Example: created with 120 and read 30.5 s later gives 120 + (-30500 / 1000) = 120 -
            // 30 = 90. After the full time passes the value drops below zero.
            return this.remainingSeconds + (int) ((this.startTime - SystemClock.elapsedRealtime()) / 1000l);
        }
    }
}
