/*
 * Holds the patient a set of screens works on: the patient, its encounter and where it was opened
 * from (see PatientContext).
 */
package com.brivitra.haiku.android.solberen;

public interface PatientHolder extends PatientContext {
}
