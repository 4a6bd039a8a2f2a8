/*
 * Alert dialog with a title, a message and one positive button, used when the authentication
 * workflow cannot be completed. The button resolves a SetupDialogListener through
 * ActivityServiceLocator and calls onSetupCancelled. Callers show it with FACTORY.show, which
 * places it in the caller's child fragment manager tagged with this class name.
 * AuthenticationWorkflowFragment does so from onCreate and forwards onSetupCancelled to its
 * listener as a cancellation.
 */
package com.brivitra.authentication.fragment;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.authentication.AuthStrings;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

import java.util.HashMap;

/**
 * Provides the dialog shown when the authentication workflow cannot be completed.
 */
public final class AuthenticationSetupDialog extends AlertDialogFragment<Object> {

    private HashMap viewCache;



    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        AlertDialog.Builder title;
        // The chain stops early if the builder or a setter returns null, and the dialog then lacks
        // the remaining parts.
        if (builder == null || (title = builder.setTitle(AuthStrings.setup_dialog_title)) == null) {
            return;
        }
        AlertDialog.Builder message = title.setMessage(AuthStrings.setup_dialog_message);
        if (message == null) {
            return;
        }
        message.setPositiveButton(AuthStrings.setup_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface unusedDialog, int unusedWhich) {

                SetupDialogListener authenticationSetupDialogListener = (SetupDialogListener)ActivityServiceLocator.getService((Fragment)AuthenticationSetupDialog.this, AuthenticationSetupDialog.SetupDialogListener.class);
                authenticationSetupDialogListener.onSetupCancelled();
            }
        });
    }



    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * This interface is used to communicate the callback from when the user presses the positive button.
     */
    public interface SetupDialogListener {

        void onSetupCancelled();
    }

    public static final class Factory {

        private Factory() {
        }

        private void showDialog(FragmentManager manager, String FRAGMENT_TAG) {
            AuthenticationSetupDialog dialog = new AuthenticationSetupDialog();
            dialog.setArguments(AlertDialogFragment.createArgsBundle(true));
            dialog.show(manager, FRAGMENT_TAG);
        }

        /**
         * The bound on F ensures that the fragment whose child manager holds the dialog also
         * implements SetupDialogListener.
         */
        public final <F extends Fragment & SetupDialogListener> void show(F fragment) {
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            String dialogTag = AuthenticationSetupDialog.class.getName();
            this.showDialog(childFragmentManager, dialogTag);
        }
    }

    public static final Factory FACTORY = new Factory();
}
