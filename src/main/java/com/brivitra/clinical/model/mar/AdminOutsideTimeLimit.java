/*
 * Where an admin's due time lies against the patient's administration window (seconds before and
 * after now).
 */
package com.brivitra.clinical.model.mar;

public enum AdminOutsideTimeLimit {
    InsideTimeLimit, PastTimeLimit, InFuture
}
