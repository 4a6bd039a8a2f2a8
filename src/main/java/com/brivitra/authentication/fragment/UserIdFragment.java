/*
 * Collects a login id as one step of the device flow, from typing or from a scanned user barcode.
 * Submitting stores the id in the controller and completes the device at once, with no server
 * check here. The view's EditText is wired to the base class's text, focus and editor listeners,
 * so the submit state follows its content. Collapsing the container moves focus and the keyboard
 * to the field.
 */
package com.brivitra.authentication.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthLayouts;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.barcoding.UserBarcodeReceiver;
import com.brivitra.haiku.android.text.KeyboardUtils;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

/**
 * Lets the user enter a login ID as an authentication step.
 */
public final class UserIdFragment extends AuthenticationDeviceFragment implements UserBarcodeReceiver {
    private EditText loginIdField;
    private HashMap cache;

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return AuthLayouts.user_id_fragment;
    }

    @Override
    protected int getTitleRes() {
        return AuthStrings.user_id_title;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearCache();
    }

    @Override
    public void onUserBarcodeReceived(@NotNull final String userID, @NotNull final String loginID) {
        // Only the barcode's login id is used and the user id argument is ignored; the field is
        // then passed to onInputScanned.
        this.loginIdField.setText(loginID);
        onEditorDone(loginIdField);
    }

    @Override
    protected void handleInput(@NotNull final String errorMessage) {
    }

    @Override
    protected void setAuthenticating(final boolean authenticating) {
    }

    @Override
    protected void submitDevice() {
        // Repeat submits after completion and empty input are both ignored.
        if(isDeviceDone()) {
            return;
        }
        final String loginId = loginIdField.getText().toString();
        if (TextUtils.isEmpty(loginId)) {
            return;
        }
        startAuthenticating();
        // No request goes out, so the id lands in the controller right away, before the device
        // completes.
        getController().setLoginId(loginId);
        completeDevice();
        refreshFallbackState();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the content layout; a null view throws here, before the field
        // lookup below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            throw new IllegalStateException("View must be inflated");
        }
        final View viewById = view.findViewById(AuthIds.user_id_edit_text);
        this.loginIdField = (EditText)viewById;
        loginIdField.setOnEditorActionListener(editorActionListener);
        loginIdField.addTextChangedListener(this.textWatcher);
        loginIdField.setOnFocusChangeListener(this.focusChangeListener);
        loginIdField.setFocusable(true);
        loginIdField.setFocusableInTouchMode(true);
        // The hint is cleared in code, overriding any hint in the layout.
        loginIdField.setHint("");
        return view;
    }

    @Override
    protected void collapseContainer() {
        super.collapseContainer();
        // Posted so focus and the keyboard are requested after the collapse, in a later message;
        // skipped when the fragment is no longer in an activity.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                if (UserIdFragment.this.getActivity() == null) {
                    return;
                }
                UserIdFragment.getLoginIdField(UserIdFragment.this).requestFocus();
                final FragmentActivity activity = UserIdFragment.this.getActivity();
                if (activity != null) {
                    KeyboardUtils.showKeyboard(activity, UserIdFragment.getLoginIdField(UserIdFragment.this));
                    return;
                }
                throw new NullPointerException();
            }
        });
    }

    @Override
    protected boolean canSubmit() {
        boolean submittable = super.canSubmit();
        if (!submittable) {
            return false;
        }
        final Editable text = loginIdField.getText();
        // XOR with true negates, so submission is allowed only when the base allows it and the
        // field has text.
        submittable = (TextUtils.isEmpty(text) ^ true);
        return submittable;
    }

    /**
     * Static accessor that the posted runnable uses to reach the field.
     */
    public static final EditText getLoginIdField(final UserIdFragment fragment) {
        return fragment.loginIdField;
    }
}
