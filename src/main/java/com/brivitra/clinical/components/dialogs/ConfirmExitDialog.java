/*
 * Shows a confirm-or-cancel message before leaving a session and hands the choice back to the host
 * activity, together with the session type and the navigation that was interrupted. newInstance
 * stores the session type, the attempted menu item and the navigation event in the dialog's
 * arguments. The button handlers read them back and call the host's IConfirmExitDialogHost methods
 * in place of MessageDialog's result routing.
 */
package com.brivitra.clinical.components.dialogs;

import android.os.Bundle;

import com.brivitra.clinical.model.IConfirmExitDialogHost;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.PageEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

public class ConfirmExitDialog extends MessageDialog {
    public static final String CLASS_NAME = ConfirmExitDialog.class.getName();
    /**
     * These keys hold Serializable values that the handlers below read back and cast to their
     * original types.
     */
    protected final static String ConfirmExitDialog_sessionType = "ConfirmExitDialog.sessionType";
    protected final static String ConfirmExitDialog_attemptedAction = "ConfirmExitDialog.attemptedAction";
    protected final static String ConfirmExitDialog_navigationEvent = "ConfirmExitDialog.navigationEvent";

    public static ConfirmExitDialog newInstance(String title, String message, String positive, String negative, RoverSessionType sessionType, NavigationEntry attemptedAction, NavigationEvent navigationEvent) {
        ConfirmExitDialog confirmExitDialog = new ConfirmExitDialog();
        // Always cancellable by an outside touch. Such a cancel runs through
        // MessageDialog.onCancel to onNegativeAction, and so to onConfirmationCancel.
        Bundle buildArguments = MessageDialog.buildArguments(title, message, positive, negative, true);
        buildArguments.putSerializable(ConfirmExitDialog_sessionType, sessionType);
        buildArguments.putSerializable(ConfirmExitDialog_attemptedAction, attemptedAction);
        buildArguments.putSerializable(ConfirmExitDialog_navigationEvent, navigationEvent);
        confirmExitDialog.setSecureArguments(buildArguments);
        return confirmExitDialog;
    }

    /**
     * The host activity must implement IConfirmExitDialogHost, or this cast throws
     * ClassCastException. This applies to both buttons.
     */
    @Override
    protected void onNegativeAction() {
        ((IConfirmExitDialogHost) getHostActivity()).onConfirmationCancel((RoverSessionType) getSecureArguments().getSerializable(ConfirmExitDialog_sessionType));
    }

    @Override
    protected void onPositiveAction() {
        ((IConfirmExitDialogHost) getHostActivity()).onConfirmationOk((RoverSessionType) getSecureArguments().getSerializable(ConfirmExitDialog_sessionType),
                (PageEntry) getSecureArguments().getSerializable(ConfirmExitDialog_attemptedAction),
                (NavigationEvent) getSecureArguments().getSerializable(ConfirmExitDialog_navigationEvent));
    }

    // Deep links are not intercepted by this dialog; other navigation falls back to the base handling.
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent rawEvent) {
        // Returning false skips the cancel and toast that NavigationAwareDialog applies to deep
        // links.
        switch (rawEvent.getEntry().getKind()) {
            case DeepLink:
                return false;
            default:
                return super.onNavigationChangeRequested(rawEvent);
        }
    }
}
