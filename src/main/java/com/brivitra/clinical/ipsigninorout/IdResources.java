/*
 * View ids of the reassign screen and its patient rows.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

/**
 * View ids copied from R.id under the same names, in alphabetical order. They are R.id fields
 * distinct from those in ViewIds, so the reassign row's check box and MRN text cannot be found by
 * the groupers row's ids.
 */
public final class IdResources {
    public static final int buttonReassignedPatientsClose = R.id.buttonReassignedPatientsClose;
    public static final int finishButtonConstraint = R.id.finishButtonConstraint;
    public static final int patientReassignRecyclerView = R.id.patientReassignRecyclerView;
    public static final int reassignFinishButtonTextView = R.id.reassignFinishButtonTextView;
    public static final int reassignPatientMrnTextView = R.id.reassignPatientMrnTextView;
    public static final int reassignPatientNameTextView = R.id.reassignPatientNameTextView;
    public static final int reassignPatientProviderNameTextView = R.id.reassignPatientProviderNameTextView;
    public static final int reassignSelectPatientCheckBox = R.id.reassignSelectPatientCheckBox;
}
