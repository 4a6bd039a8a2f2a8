/*
 * Blocking alert shown when a medication was not scanned; reasons come from the system settings'
 * medication-not-scanned list. When AdminAlert overrides or cancels with an admin present, the
 * texts built here are written as the comment. Those texts name the medication and its ErxID.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.model.CategoryList;

public class MedicationNotScannedAlert extends AdminAlert {

    private Ingredient ingredient;

    public MedicationNotScannedAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Ingredient ingredient, Admin admin) {
        super(context, patientSettings, systemSettings, admin);

        this.ingredient = ingredient;
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getMedNotScannedReasons();
    }

    @Override
    protected String getCommentText() {
        // Used by AdminAlert.onOverride as the comment stored on the model.
        return getContext().getString(ResourceIds.medNotScannedOverrideComment, ingredient.getMedName(), ingredient.getErxID());
    }

    @Override
    protected String getOverrideText() {
        // Used by AdminAlert.clearReason on cancel, which is why it reads the cancel-comment
        // resource.
        return getContext().getString(ResourceIds.medNotScannedCancelComment, ingredient.getMedName(), ingredient.getErxID());
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.VeryImportant;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.MedicationNotScanned;
    }

    @Override
    protected String getTitle() {
        // Only the reason variant asks for a reason; both name the medication.
        if (hasReasons())
            return getContext().getString(ResourceIds.medNotScannedReasonMessage, ingredient.getMedName());
        else
            return getContext().getString(ResourceIds.medNotScannedMessage, ingredient.getMedName());
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.medNotScannedHeader);
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

}
