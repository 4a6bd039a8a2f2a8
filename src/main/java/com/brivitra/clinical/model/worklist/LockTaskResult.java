/*
 * The outcome of locking a task for a CompTask call.
 */
package com.brivitra.clinical.model.worklist;

public enum LockTaskResult {
    FailOutdated
}
