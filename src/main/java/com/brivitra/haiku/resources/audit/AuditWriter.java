/*
 * Keeps the audit events recorded while offline until they are sent: one Entry each, in the
 * order they happened.
 */
package com.brivitra.haiku.resources.audit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditWriter {
    public static final class Entry {
        private final String identity;
        private final AuditEventType type;
        private final String context;
        private final String reason;
        private final String[] details;
        private final Date time;

        Entry(String identity, AuditEventType type, String context, String reason, String[] details, Date time) {
            this.identity = identity;
            this.type = type;
            this.context = context;
            this.reason = reason;
            this.details = details;
            this.time = time;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public synchronized void write(Entry entry) {
        entries.add(entry);
    }
}
