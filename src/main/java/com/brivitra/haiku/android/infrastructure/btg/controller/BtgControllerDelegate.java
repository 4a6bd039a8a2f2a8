/*
 * A screen that asked BtgController for access to a patient's record, told how it ended.
 */
package com.brivitra.haiku.android.infrastructure.btg.controller;

import com.brivitra.communication.CommandError;

public interface BtgControllerDelegate {
    void onAccessGranted();

    void onAccessDenied();

    void onAccessCancelled();

    void onAccessError(CommandError error);
}
