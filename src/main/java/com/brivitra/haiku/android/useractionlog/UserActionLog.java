/*
 * The user's actions in the session, kept while the server logs user actions: each screen the
 * user opens (logActivity: the screen's activity descriptor, the user, and the patient and
 * encounter when one is open) and each interaction that keeps the session alive
 * (recordActivity), with its time. flush hands the recorded actions on when there is a connection
 * (online, with the cache); without one they stay for a later flush. clear drops them.
 */
package com.brivitra.haiku.android.useractionlog;

import com.brivitra.communication.Connection;

import java.util.ArrayList;
import java.util.List;

public class UserActionLog {
    public static final class Entry {
        private final long time;
        private final String activity;
        private final String userId;
        private final String patientId;
        private final String encounterId;

        Entry(String activity, String userId, String patientId, String encounterId) {
            this.time = System.currentTimeMillis();
            this.activity = activity;
            this.userId = userId;
            this.patientId = patientId;
            this.encounterId = encounterId;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public synchronized void recordActivity() {
        entries.add(new Entry(null, null, null, null));
    }

    public synchronized void logActivity(String activity, String userId, String patientId, String encounterId, Connection connection) {
        entries.add(new Entry(activity, userId, patientId, encounterId));
        flush(connection);
    }

    /** The recorded actions, oldest first, handed on once; none go without a connection. */
    public synchronized List<Entry> flush(Connection connection) {
        if (connection == null) {
            return new ArrayList<>();
        }
        List<Entry> flushed = new ArrayList<>(entries);
        entries.clear();
        return flushed;
    }

    public synchronized void clear() {
        entries.clear();
    }
}
