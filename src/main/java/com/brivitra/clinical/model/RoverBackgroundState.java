/*
 * What the patient workspace records while it is in the background or no session fragment is
 * registered: the session types whose cart pend is in progress, the messages still to be shown
 * (first in, first shown), and per session type whether its fragment stack is to be cleared,
 * whether interruption recovery is to be attempted and whether it failed.
 */
package com.brivitra.clinical.model;

import com.brivitra.haiku.android.infrastructure.ScanValidationResult;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Set;

public class RoverBackgroundState {

    private final Set<RoverSessionType> currentlyPending = EnumSet.noneOf(RoverSessionType.class);
    private final LinkedList<ScanValidationResult> outstandingMessages = new LinkedList<>();
    private final Set<RoverSessionType> clearStack = EnumSet.noneOf(RoverSessionType.class);
    private final Set<RoverSessionType> attemptRecovery = EnumSet.noneOf(RoverSessionType.class);
    private final Set<RoverSessionType> failedRecovery = EnumSet.noneOf(RoverSessionType.class);

    public synchronized void reset() {
        currentlyPending.clear();
        outstandingMessages.clear();
        clearStack.clear();
        attemptRecovery.clear();
        failedRecovery.clear();
    }

    public synchronized void addCurrentlyPendingSession(RoverSessionType type) {
        currentlyPending.add(type);
    }

    public synchronized void removeCurrentlyPendingSession(RoverSessionType type) {
        currentlyPending.remove(type);
    }

    public synchronized boolean isPendingInProgress(RoverSessionType type) {
        return currentlyPending.contains(type);
    }

    public synchronized void addOutstandingMessage(String title, String message) {
        outstandingMessages.add(new ScanValidationResult(message, title));
    }

    public synchronized boolean hasOutstandingMessages() {
        return !outstandingMessages.isEmpty();
    }

    /**
     * @return the oldest message not yet removed, or null when there is none.
     */
    public synchronized ScanValidationResult getNextOutstandingMessage() {
        return outstandingMessages.peek();
    }

    public synchronized void removeNextOutstandingMessage() {
        outstandingMessages.poll();
    }

    public synchronized void setShouldClearStackForSession(RoverSessionType type, boolean value) {
        set(clearStack, type, value);
    }

    public synchronized boolean shouldClearStackForSession(RoverSessionType type) {
        return clearStack.contains(type);
    }

    public synchronized void setShouldAttemptInterruptionRecoveryForSession(RoverSessionType type, boolean value) {
        set(attemptRecovery, type, value);
    }

    public synchronized boolean shouldAttemptInterruptionRecoveryForSession(RoverSessionType type) {
        return attemptRecovery.contains(type);
    }

    public synchronized void setFailedInterruptionRecoveryForSession(RoverSessionType type, boolean value) {
        set(failedRecovery, type, value);
    }

    public synchronized boolean failedInterruptionRecoveryForSession(RoverSessionType type) {
        return failedRecovery.contains(type);
    }

    private static void set(Set<RoverSessionType> flags, RoverSessionType type, boolean value) {
        if (value) {
            flags.add(type);
        } else {
            flags.remove(type);
        }
    }
}
