/*
 * Callbacks for showing, tracking and dismissing dialogs and for refreshing, with a flag that
 * marks no-internet dialogs.
 */
package com.brivitra.clinical.blood;

import android.app.Dialog;

public interface BloodDialogHandler
{
    void showDialog(Dialog dialog, boolean isNoInternetDialog);
    boolean isDialogShowing();
    void onDismiss();
    void restartBarcodeInput();
}
