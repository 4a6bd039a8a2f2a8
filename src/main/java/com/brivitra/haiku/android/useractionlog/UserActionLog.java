/*
 * The user's activity in the session (recordActivity, one time stamp each), kept while the server
 * logs user actions. flush hands the recorded actions on when the session ends: with no
 * connection (offline, or no cache) they stay for a later flush; clear drops them.
 */
package com.brivitra.haiku.android.useractionlog;

import com.brivitra.communication.Connection;

import java.util.ArrayList;
import java.util.List;

public class UserActionLog {
    private final List<Long> activity = new ArrayList<>();

    public synchronized void recordActivity() {
        activity.add(System.currentTimeMillis());
    }

    /** The recorded actions, oldest first, handed on once; none are sent without a connection. */
    public synchronized List<Long> flush(Connection connection) {
        if (connection == null) {
            return new ArrayList<>();
        }
        List<Long> flushed = new ArrayList<>(activity);
        activity.clear();
        return flushed;
    }

    public synchronized void clear() {
        activity.clear();
    }
}
