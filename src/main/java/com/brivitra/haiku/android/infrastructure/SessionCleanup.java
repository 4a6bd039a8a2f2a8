/*
 * Run when a session ends: the patient data kept in memory for the session's screens (their
 * secure arguments) is dropped, so none of it outlives the session.
 */
package com.brivitra.haiku.android.infrastructure;

import com.brivitra.haiku.android.infrastructure.fragments.SecureFragment;

public final class SessionCleanup {
    private SessionCleanup() {
    }

    public static void run() {
        SecureFragment.clearAll();
    }
}
