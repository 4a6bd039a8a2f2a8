/*
 * Declares a choice for a pending action: confirm and apply it, or dismiss without changes.
 */
package com.brivitra.clinical.flowsheets.dataentry;

public interface EntryActionListener {

    /**
     * Request to confirm an action.
     */
    void onConfirm();

    /**
     * Request to dismiss the action without applying changes.
     */
    void onDismiss();

}
