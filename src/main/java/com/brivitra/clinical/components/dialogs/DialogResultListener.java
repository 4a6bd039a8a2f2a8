/*
 * Receives a dialog's confirm or cancel outcome, identified by the dialog's tag.
 */
package com.brivitra.clinical.components.dialogs;

public interface DialogResultListener {
    void onConfirmed(String dialogTag);

    void onCancelled(String dialogTag);
}
