/*
 * Warns that the scanned dose or concentration differs from the order, with reasons taken from the
 * system settings' wrong-dose list. The header depends on the constructor flag. The title always
 * shows the drug name and concentration.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.model.CategoryList;

public class WrongDoseAlert extends AdminAlert {
    private String drugConcentration;
    private String drugName;
    private boolean isConcentrationWrong;

    public WrongDoseAlert(Context context,
                          PatientSettings patientSettings,
                          SystemSettings systemSettings,
                          Admin admin, String drugName, String drugConcentration, boolean isConcentrationWrong) {
        super(context, patientSettings, systemSettings, admin);

        this.drugName = drugName;
        this.drugConcentration = drugConcentration;
        this.isConcentrationWrong = isConcentrationWrong;
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getWrongDoseReasons();
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.VeryImportant;
    }

    @Override
    public AlertType getAlertType() {
        // The alert type stays ScannedConcentrationDifferent even when the header reports a wrong
        // dose.
        return AlertType.ScannedConcentrationDifferent;
    }

    @Override
    protected String getTitle() {
        // The prompt asks for a reason only when reasons are offered.
        String reason = hasReasons() ? getContext().getString(ResourceIds.wrongDoseReasonPrompt) : getContext().getString(ResourceIds.wrongDosePrompt);
        // Layout is drug line, concentration line, a blank line, then the prompt; e.g. "Drug:
        // X\nConc: Y\n\nPrompt".
        return String.format("%s\n%s\n\n%s", getContext().getString(ResourceIds.wrongDoseDrugLine, drugName), getContext().getString(ResourceIds.wrongDoseConcentrationLine, drugConcentration),reason);
    }

    @Override
    protected String getMessage() {
        // The flag picks only the header text.
        if (isConcentrationWrong) {
            return getContext().getString(ResourceIds.wrongConcentrationHeader);
        } else {
            return getContext().getString(ResourceIds.wrongDoseHeader);
        }
    }
}
