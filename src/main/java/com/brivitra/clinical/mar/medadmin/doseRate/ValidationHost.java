/*
 * Receives the outcome of a dose or rate validation: the final dose, rate and combine mode on
 * success, or the failing field otherwise.
 */
package com.brivitra.clinical.mar.medadmin.doseRate;

import com.brivitra.clinical.mar.medadmin.CombineOption;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.Rate;

public interface ValidationHost extends IMarHost {
    void onValidated(Dose finalDose, Rate adminRate, CombineOption mode);
    void onValidationFailed(AdminFieldType field);
}
