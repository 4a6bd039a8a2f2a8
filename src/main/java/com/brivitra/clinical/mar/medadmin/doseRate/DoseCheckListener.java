/*
 * Callbacks a check step uses to report to the runner that dispatched it: pass and continue, pick
 * a combine mode, finish early, fail, or change the runner's state.
 */
package com.brivitra.clinical.mar.medadmin.doseRate;

import com.brivitra.clinical.mar.medadmin.CombineOption;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.Rate;

interface DoseCheckListener {
    void onModeSelected(Dose finalDose, Rate adminRate, CombineOption mode);
    void onCheckPassed(Dose finalDose, Rate adminRate);
    void onAllChecksPassed(Dose finalDose, Rate adminRate);
    void onCheckFailed();
    void clearPreAdminScan();
    void startChecks();
}
