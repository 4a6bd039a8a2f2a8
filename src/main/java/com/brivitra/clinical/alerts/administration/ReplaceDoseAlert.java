/*
 * Asks whether a scanned dose should replace the pending dose or be added to it. There are no
 * input fields, and it is not blocking. The title is formatted from the medication, unit and
 * amount.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class ReplaceDoseAlert extends BaseAlert {

    private String doseAmount;
    private String unit;
    private String medication;

    public ReplaceDoseAlert(Context context, String medication, String doseAmount, String unit) {
        super(context);

        this.doseAmount = doseAmount;
        this.unit = unit;
        this.medication = medication;
    }

    @Override
    protected void addButtons() {
        // The three choices appear in this order; Cancel returns AlertResult.Cancel.
        addButton(AlertButtonType.ReplaceDose, AlertResult.ReplaceDose);
        addButton(AlertButtonType.AddDose, AlertResult.AddDose);
        addButton(AlertButtonType.Cancel, AlertResult.Cancel);
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Important;
    }

    @Override
    protected String getTitle() {
        // Format arguments are passed as medication, unit, amount, which is not the constructor's
        // order of amount then unit.
        return getContext().getString(ResourceIds.replaceDoseMessage, medication, unit, doseAmount);
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.replaceDoseHeader);
    }

    @Override
    protected void populateFieldSection(LinearLayout content) {
    }

}
