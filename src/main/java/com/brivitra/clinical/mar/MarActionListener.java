/*
 * Callback pair for a requested save and a requested cancel, neither taking arguments.
 */
package com.brivitra.clinical.mar;

public interface MarActionListener {
    void onSaveRequested();

    /** A listener with nothing to cancel ignores the request. */
    default void onCancelRequested() {
    }
}
