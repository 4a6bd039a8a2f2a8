/*
 * Callback that shows or hides loading, reports a save and cancels the listener's queued commands.
 */
package com.brivitra.clinical.components.callbacks;

public interface LoadingListener {

    void showLoading();

    void hideLoading();

    void onSave();

    void cancelCommands();

    /**
     * Shows the administrations that are still pending in the session's cart.
     */
    void showPendingAdmins();
}
