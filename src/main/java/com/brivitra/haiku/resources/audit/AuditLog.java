/*
 * Records audit events of offline work: each event, with the identity of the offline account
 * (setIdentity) and its time, goes to the AuditWriter that the application registers with its
 * dependencies.
 */
package com.brivitra.haiku.resources.audit;

import com.brivitra.switchboard.support.DependencyScope;

import java.util.Date;

public final class AuditLog {
    private static volatile String identity;

    private AuditLog() {
    }

    public static void setIdentity(String auditIdentity) {
        identity = auditIdentity;
    }

    /** A null time records the event as happening now. */
    public static void log(AuditEventType type, String context, String reason, String[] details, Date time) {
        DependencyScope.getSingleton(AuditWriter.class).write(new AuditWriter.Entry(identity, type, context, reason, details,
                time == null ? new Date() : time));
    }
}
