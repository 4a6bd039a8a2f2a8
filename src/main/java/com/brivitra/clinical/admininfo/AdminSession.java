/*
 * The signed-in user's non-patient admin time entries still missing required values, kept while
 * the app runs. A user has at most one such pending entry: recording missing values for a second
 * one is refused, and the refusal names the pending entry (its identifier and the period its
 * values were recorded in) so the page can offer to open it.
 */
package com.brivitra.clinical.admininfo;

import android.content.Context;
import android.text.format.DateFormat;

import com.brivitra.haiku.resources.schedule.NonPatientAdminIdentifier;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class AdminSession {

    private static final Map<String, AdminSession> SESSIONS = new HashMap<>();

    private final Context context;
    private NonPatientAdminIdentifier pendingIdentifier;
    private Date pendingSince;
    private Date pendingUpdated;
    private NonPatientAdminIdentifier conflictIdentifier;

    private AdminSession(Context context) {
        this.context = context;
    }

    static synchronized AdminSession forUser(String userID, Context context) {
        AdminSession session = SESSIONS.get(userID);
        if (session == null) {
            session = new AdminSession(context.getApplicationContext());
            SESSIONS.put(userID, session);
        }
        return session;
    }

    /**
     * Records how many required values the entry still misses. Refused (false) when it misses some
     * and another entry of the user is pending; none missing ends the entry's pending state.
     */
    boolean saveActivity(NonPatientAdminIdentifier identifier, int requiredCount, String activityTitle, String userID) {
        boolean same = pendingIdentifier != null && pendingIdentifier.adminUUID.equals(identifier.adminUUID);
        if (requiredCount > 0 && pendingIdentifier != null && !same) {
            conflictIdentifier = pendingIdentifier;
            return false;
        }
        if (requiredCount > 0) {
            if (!same) {
                pendingSince = new Date();
            }
            pendingIdentifier = identifier;
            pendingUpdated = new Date();
        } else if (same) {
            pendingIdentifier = null;
        }
        return true;
    }

    /** Nothing shows a pending entry's title. */
    void updateActivityTitle(NonPatientAdminIdentifier identifier, String activityTitle) {
    }

    boolean hasPendingChanges(String adminUUID) {
        return pendingIdentifier != null && pendingIdentifier.adminUUID.equals(adminUUID);
    }

    /**
     * @return the pending entry the last refusal named.
     */
    NonPatientAdminIdentifier getPendingIdentifier() {
        return conflictIdentifier;
    }

    String getConflictStart() {
        return pendingSince == null ? "" : DateFormat.getTimeFormat(context).format(pendingSince);
    }

    String getConflictEnd() {
        return pendingUpdated == null ? "" : DateFormat.getTimeFormat(context).format(pendingUpdated);
    }
}
