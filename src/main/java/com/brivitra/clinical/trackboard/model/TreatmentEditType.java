/*
 * What a swipe does to a row's patient: a patient of the unassigned section is assigned to the
 * user, one of the user's patients is unassigned.
 */
package com.brivitra.clinical.trackboard.model;

public enum TreatmentEditType {
    Assign,
    Unassign
}
