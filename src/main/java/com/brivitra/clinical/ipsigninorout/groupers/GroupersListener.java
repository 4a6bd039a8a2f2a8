/*
 * The host of the sign-in screens (GroupersContainerFragment): what they hand on to it.
 */
package com.brivitra.clinical.ipsigninorout.groupers;

import android.os.Bundle;

public interface GroupersListener {
    /** Sign-in was asked for with nothing selected. */
    void onNoSelection();

    /** Opens the reassign screen with the given arguments (its type and the failed assignments). */
    void openReassign(Bundle arguments);

    /** The sign-in-or-out screen's name for opening the reassign screen. */
    default void showReassign(Bundle arguments) {
        openReassign(arguments);
    }

    /** Goes on to the sign-in with the loaded sign-in data in the arguments. */
    void showSignIn(Bundle arguments, boolean refreshRoles);

    /** A sign-out failed; the screen has told the user. */
    void onSignOutFailed();

    /** The reassign screen gave the selected patients a provider. */
    void onProviderAssigned();

    /** The reassign screen is done. */
    void onDismiss();

    /** The shift details screen is done (submitted, or the sign-in it was for has started). */
    void onShiftDetailsDone();
}
