/*
 * A screen that asked BtgManager.requestAccess for a patient's record: showReport once access is
 * granted, onBtgDismissed when it is refused, onBtgCleared when the user cancels, onBtgError when
 * a command fails.
 */
package com.brivitra.haiku.android.infrastructure.btg.listener;

import com.brivitra.communication.CommandError;

public interface BtgAccessListener {
    void showReport();

    void onBtgDismissed();

    void onBtgCleared();

    void onBtgError(CommandError error);
}
