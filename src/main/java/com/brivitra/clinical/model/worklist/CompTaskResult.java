/*
 * The outcome of a CompTask call.
 */
package com.brivitra.clinical.model.worklist;

public enum CompTaskResult {
    SucceedComplete,
    SucceedUncomplete,
    FailPreviouslyCompleted,
    FailNoUncompleteSecurity,
    FailOther
}
