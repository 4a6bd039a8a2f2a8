/*
 * Blocking alert for an unscanned specimen, with a fixed title resource, a caller-supplied message
 * and a caller-supplied reason list.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.model.CategoryList;

/**
 * Alert shown when a specimen was not scanned; a reason is required.
 */
public class SpecimenNotScannedAlert2 extends AdminFieldAlert {

    private String message;

    private CategoryList reasons;

    public SpecimenNotScannedAlert2(Context context, CategoryList reasons, String message) {
        super(context);
        // Sets the inherited title resource id; getMessage is not overridden here.
        this.titleResId = ResourceIds.specimenNotScannedTitle;
        this.message = message;
        this.reasons = reasons;
    }

    /**  Title2 */
    @Override
    protected String getTitle() {
        return message;
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.VeryImportant;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.SpecimenNotScanned;
    }

    @Override
    protected CategoryList getReasonList() {
        // With a null or empty list, hasReasons is false, so no reason field appears and only
        // Cancel is offered.
        return reasons;
    }

    @Override
    public boolean isBlocked() {
        // Always blocked, whatever has been entered.
        return true;
    }

    @Override
    protected DataRequirement getDataRequirement() {
        // Any reason spinner shown starts as required, so Accept stays disabled until a reason is
        // picked.
        return DataRequirement.Required;
    }

}
