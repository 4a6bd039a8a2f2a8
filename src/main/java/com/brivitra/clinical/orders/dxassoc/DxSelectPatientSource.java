/*
 * The patient context the diagnosis picker's host gives it.
 */
package com.brivitra.clinical.orders.dxassoc;

import com.brivitra.haiku.android.solberen.PatientContext;

public interface DxSelectPatientSource extends PatientContext {
}
