/*
 * Keeps the server session alive while a locking workflow holds locks (rx locks on orders, ltk
 * locks on tasks): the first lock starts a KeepAliveTimer on the caller's connection, handed to the
 * caller, and the last lock removed stops it. Locks held for a whole session timeout without a
 * change time out, and the caller is told through onLockTimeOut. The active locks are given back
 * by getActiveLocks so a recreated caller can start with them.
 */
package com.brivitra.clinical.model;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.communication.Connection;
import com.brivitra.communication.KeepAliveTimer;

import java.util.ArrayList;

public class LockingWorkflowKeepAliveSender {

    private final LockingWorkflowKeepAliveCaller caller;
    private final ArrayList<String> activeLocks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable lockTimeOut = new Runnable() {
        @Override
        public void run() {
            stopLockingWorkflowTimer();
            caller.onLockTimeOut();
        }
    };

    public LockingWorkflowKeepAliveSender(LockingWorkflowKeepAliveCaller caller, ArrayList<String> activeLocks) {
        this.caller = caller;
        if (activeLocks != null) {
            this.activeLocks.addAll(activeLocks);
        }
    }

    public boolean hasLockingWorkflowLocks() {
        return !activeLocks.isEmpty();
    }

    public ArrayList<String> getActiveLocks() {
        return new ArrayList<>(activeLocks);
    }

    public void addRxLock(String csn) {
        addLock(csn);
    }

    public void removeRxLock(String csn) {
        removeLock(csn);
    }

    public void addLtkLock(String taskId) {
        addLock(taskId);
    }

    public void removeLtkLock(String taskId) {
        removeLock(taskId);
    }

    /**
     * Starts (or restarts) the keep-alive timer and the lock time-out on the caller's connection.
     */
    public void startLockingWorkflowTimer() {
        stopLockingWorkflowTimer();
        Connection connection = caller.getCallingConnection();
        if (connection == null) {
            return;
        }
        long timeoutMillis = connection.getEpicSettings().getSessionTimeout() * 1000L;
        if (timeoutMillis <= 0) {
            return;
        }
        caller.setKeepAliveTimer(new KeepAliveTimer(connection, timeoutMillis / 2));
        handler.postDelayed(lockTimeOut, timeoutMillis);
    }

    private void stopLockingWorkflowTimer() {
        handler.removeCallbacks(lockTimeOut);
        KeepAliveTimer timer = caller.getKeepAliveTimer();
        if (timer != null) {
            timer.stop();
            caller.setKeepAliveTimer(null);
        }
    }

    private void addLock(String lock) {
        if (lock != null && !activeLocks.contains(lock)) {
            activeLocks.add(lock);
        }
        startLockingWorkflowTimer();
    }

    private void removeLock(String lock) {
        activeLocks.remove(lock);
        if (activeLocks.isEmpty()) {
            stopLockingWorkflowTimer();
        } else {
            startLockingWorkflowTimer();
        }
    }
}
