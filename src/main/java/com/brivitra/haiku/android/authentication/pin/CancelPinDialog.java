/*
 * An alert dialog shown when leaving PIN entry. Its negative "switch user" button dismisses the
 * dialog and then calls onSwitchUserClicked on the LoginFragment that FragmentUtils finds as its
 * callback. The positive "cancel" button has no listener, so it only closes the dialog. The view
 * cache map is cleared when the view is destroyed.
 */
package com.brivitra.haiku.android.authentication.pin;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.text.FragmentUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class CancelPinDialog extends AlertDialogFragment<Object> {
    private HashMap viewCache;

    /**
     * A static accessor that the click listener uses to reach the private lookup below.
     */
    public static final LoginFragment loginCallbackOf(CancelPinDialog dialog) {
        return dialog.findLoginCallback();
    }

    private final LoginFragment findLoginCallback() {
        LoginFragment loginFragment = FragmentUtils.getCallback(this, LoginFragment.class);
        Intrinsics.checkExpressionValueIsNotNull(loginFragment, "FragmentUtils.getCallbac\u2026oginFragment::class.java)");
        return loginFragment;
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        builder.setNegativeButton(getString(R.string.switch_user), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses before switching, so the dialog is gone before the login fragment logs
                // the user out.
                CancelPinDialog.this.dismiss();
                CancelPinDialog.loginCallbackOf(CancelPinDialog.this).onSwitchUserClicked();
            }
        });
        // A null listener means this button only closes the dialog and leaves the PIN prompt as it
        // was.
        builder.setPositiveButton(getString(R.string.cancel), null);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
