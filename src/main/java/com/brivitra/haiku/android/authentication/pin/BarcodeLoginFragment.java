/*
 * A LoginFragment that shows barcode-specific text for the cancel and user name labels. When
 * paused, it finishes its activity and removes the task, so moving away from this screen ends the
 * whole task rather than leaving it in the background. Its own view cache is cleared when the view
 * is destroyed, after the superclass has cleared its cache.
 */
package com.brivitra.haiku.android.authentication.pin;

import android.app.Activity;

import com.brivitra.haiku.android.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BarcodeLoginFragment extends LoginFragment {
    private HashMap viewCache;

    @Override
    public String getCancelText() {
        String cancelText = getString(R.string.barcode_cancel);
        Intrinsics.checkExpressionValueIsNotNull(cancelText, "getString(R.string.barcode_cancel)");
        return cancelText;
    }

    @Override
    public String getUsernameText() {
        String usernameText = getString(R.string.barcode_login_username);
        Intrinsics.checkExpressionValueIsNotNull(usernameText, "getString(R.string.barcode_login_username)");
        return usernameText;
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity != null) {
            // Runs on every pause, so any interruption, such as another app coming to the front,
            // closes the task.
            activity.finishAndRemoveTask();
        }
    }

    @Override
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
