/*
 * What the composer hears from its in-basket alerts (AlertMessageDialog): the alert was cancelled,
 * dismissed with its button, or answered about discarding the changes.
 */
package com.brivitra.inbasket.dialogs;

public interface ComposeDialogListener {
    void onCancelAction();

    void onDismissAction();

    void onDiscardChanges(boolean accept);
}
