/*
 * The status CompTask sets on a task instance.
 */
package com.brivitra.clinical.model.worklist;

public enum TaskInstanceStatus {
    Uncompleted,
    Completed,
    Skipped
}
