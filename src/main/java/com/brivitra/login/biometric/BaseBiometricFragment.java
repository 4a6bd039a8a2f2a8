/*
 * Runs a biometric prompt inside a child fragment and reports the outcome to the parent fragment.
 * onResume binds the parent as the listener. A tap on the icon calls startAuthentication, which
 * checks that strong biometrics are available, builds a prompt tied to a cipher and shows it.
 * Results arrive on the main thread in the callback built by createPrompt. onPause calls
 * cancelAuthentication, whose canceled flag makes any later success be dropped until the next
 * start. Subclasses only supply the icon tint and the description text.
 */
package com.brivitra.login.biometric;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.login.LoginIds;
import com.brivitra.login.LoginLayouts;
import com.brivitra.login.LoginStrings;

import kotlin.jvm.internal.Intrinsics;

import app.core.environment.AppEnvironment;
import app.core.environment.ApplicationInfo;

import java.util.HashMap;
import java.util.concurrent.Executor;

abstract public class BaseBiometricFragment extends Fragment
{
    /**
     * Set from the parent fragment in each onResume and null before the first one, so every call
     * to the listener is guarded by a null check.
     */
    private BiometricAuthListener listener;
    private BiometricPrompt biometricPrompt;
    private HashMap viewCache;
    /**
     * Set by cancelAuthentication and cleared at each start; while it is true, a success that
     * still arrives is ignored.
     */
    private boolean canceled;

    /**
     * The parent fragment must implement this, or onResume throws.
     */
    public interface BiometricAuthListener
    {
        void onAuthSucceeded(BiometricPrompt.AuthenticationResult authenticationResult);
        void onAuthStarted();
        void onError(CharSequence charSequence);
        void onLockout();

        public final class ListenerDefaults {
            public static void noOp(BiometricAuthListener biometricAuthListener) {
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public  View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(LoginLayouts.fragment_biometric_auth, viewGroup, false);
    }

    /**
     * The app name becomes the title and the subclass string becomes the description. The builder
     * requires negative button text when device credentials are not allowed, and confirmation is
     * asked after a passive biometric match.
     */
    private BiometricPrompt.PromptInfo buildPromptInfo() {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        ApplicationInfo appInfo = AppEnvironment.applicationInfo();
        Intrinsics.checkExpressionValueIsNotNull(appInfo, "Platform.applicationInfo()");
        builder.setTitle(appInfo.getName());
        builder.setDescription(getString(getTitleResId()));
        builder.setNegativeButtonText(getString(LoginStrings.biometric_prompt_cancel));
        builder.setConfirmationRequired(true);
        BiometricPrompt.PromptInfo build = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(build, "BiometricPrompt.PromptIn…\n                .build()");
        return build;
    }

    private BiometricPrompt createPrompt() {
        // Callbacks run on the main thread, so listener code may touch views directly.
        Executor mainExecutor = ContextCompat.getMainExecutor(getContext());
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override // androidx.biometric.BiometricPrompt.AuthenticationCallback
            public void onAuthenticationError(
                    int errorCode, CharSequence errString
            ) {
                Intrinsics.checkParameterIsNotNull(errString, "errString");

                // Cancellation by the system or by the negative button ends quietly, with no
                // listener call. cancelAuthentication produces ERROR_CANCELED, so a pause never
                // reports an error.
                if (errorCode == androidx.biometric.BiometricPrompt.ERROR_CANCELED
                        || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    return;
                }

                // Only permanent lockout goes to onLockout. A temporary ERROR_LOCKOUT falls
                // through to onError like any other code.
                if (errorCode !=
                        androidx.biometric.BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    if (errorCode == androidx.biometric.BiometricPrompt.ERROR_USER_CANCELED) {
                        return;
                    }

                    // Errors with empty text are dropped, so onError always receives a non-empty
                    // message.
                    if (errString.length() > 0) {
                        BiometricAuthListener listener = getListener(BaseBiometricFragment.this);
                        if (listener != null) {
                            listener.onError(errString);
                        }

                    }
                    return;
                }

                BiometricAuthListener listener = getListener(BaseBiometricFragment.this);

                if (listener != null) {
                    listener.onLockout();
                }
            }

            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult authenticationResult
            ) {
                Intrinsics.checkParameterIsNotNull(authenticationResult, "result");
                // A success that arrives after cancelAuthentication, for example after onPause, is
                // discarded.
                if (canceled) {
                    return;
                }
                BiometricAuthListener listener = getListener(BaseBiometricFragment.this);
                if (listener != null) {
                    listener.onAuthSucceeded(authenticationResult);
                }
            }
        };

        return new BiometricPrompt(this, mainExecutor, callback);
    }

    /**
     * The fragment must be attached, or a NullPointerException is thrown. BIOMETRIC_SUCCESS shows
     * the prompt and calls onAuthStarted. No enrolled biometrics shows a short toast. Any other
     * status, such as no hardware, does nothing and tells the listener nothing.
     */
    public final void startAuthentication() {
        Context context = getContext();

        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        BiometricManager from = BiometricManager.from(context);
        Intrinsics.checkExpressionValueIsNotNull(
                from,
                "BiometricManager.from(context!!)"
        );

        // The AuthenticationResult passed to onAuthSucceeded carries this crypto object, so the
        // listener receives the FingerprintTokenCipher cipher that this prompt authenticated.
        BiometricPrompt.CryptoObject BiometricPrompt = new BiometricPrompt.CryptoObject
                (new FingerprintTokenCipher().getCipher());
        // Only BIOMETRIC_STRONG is checked, which is the class a crypto-bound prompt requires.
        int canAuthenticate = from.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            // Cleared before the new prompt, so a cancel left over from an earlier pause cannot
            // discard this prompt's success.
            this.canceled = false;
            BiometricPrompt createPrompt = createPrompt();
            createPrompt.authenticate(buildPromptInfo(), BiometricPrompt);
            // Stored so that a later cancelAuthentication reaches the most recent prompt.
            this.biometricPrompt = createPrompt;
            BiometricAuthListener biometricAuthListener = this.listener;
            if (biometricAuthListener != null) {
                biometricAuthListener.onAuthStarted();
            }
      } else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
      ) {
            Toast.makeText(getContext(), LoginStrings.biometric_not_enrolled, Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * Works even if no prompt was ever started: the flag is still set and the null prompt is
     * skipped.
     */
    public final void cancelAuthentication() {
        this.canceled = true;
        BiometricPrompt BiometricPrompt = this.biometricPrompt;
        if (BiometricPrompt != null) {
            BiometricPrompt.cancelAuthentication();
        }
    }

    abstract public int getIconColorRes();

    /**
     * String resource id used as the prompt description, not as its title.
     */
    abstract public int getTitleResId();

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof BiometricAuthListener)) {
            parentFragment = null;
        }
        BiometricAuthListener biometricAuthListener = (BiometricAuthListener) parentFragment;
        if (biometricAuthListener == null) {
            // Fails at resume, so a wrongly nested fragment shows up at once instead of dropping
            // results without a sign.
            throw new RuntimeException("Parent fragment must implement " + BiometricAuthListener.class.getName());
        }
        this.listener = biometricAuthListener;
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // Stops the prompt when the fragment leaves the foreground. The listener stays set until
        // the next onResume replaces it.
        cancelAuthentication();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        ImageView imageView = (ImageView) view.findViewById(LoginIds.biometric_icon);
        Context context = getContext();

        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // MULTIPLY tints the icon's own pixels with the color from getIconColorRes.
        imageView.setColorFilter(ContextCompat.getColor(context, getIconColorRes()), PorterDuff.Mode.MULTIPLY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                startAuthentication();
            }
        });
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }


    public static final BiometricAuthListener getListener(BaseBiometricFragment fragment) {
        return fragment.listener;
    }

    public static final boolean isCanceled(BaseBiometricFragment fragment) {
        return fragment.canceled;
    }

}
