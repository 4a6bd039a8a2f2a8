/*
 * Where a command is in its life: not started, executing, or finished as succeeded, failed or
 * cancelled.
 */
package com.brivitra.communication;

public enum ExecutionState {
    NotStarted,
    Executing,
    Succeeded,
    Failed,
    Cancelled
}
