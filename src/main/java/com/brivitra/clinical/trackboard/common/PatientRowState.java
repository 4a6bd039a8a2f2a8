/*
 * The section a swiped patient row stands in: one of the user's patients or an unassigned one.
 */
package com.brivitra.clinical.trackboard.common;

public enum PatientRowState {
    Assigned,
    Unassigned
}
