/*
 * The error kind of a scanned specimen: none, a warning, or critical (with or without leave to
 * continue).
 */
package com.brivitra.clinical.model.worklist;

public enum SpecErrorType {
    NoError,
    WarningError,
    CriticalAndContinue,
    CriticalError
}
