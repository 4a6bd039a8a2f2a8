/*
 * Hooks for toggling a loading indicator, empty state and data reload.
 */
package com.brivitra.clinical.trackboard.common.listeners;

public interface ProgressCallbacks {
    void hideProgress();

    void refreshData();

    void setEmptyState(boolean empty);

    void showProgress();
}
