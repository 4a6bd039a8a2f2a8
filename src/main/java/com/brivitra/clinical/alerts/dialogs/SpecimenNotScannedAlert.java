/*
 * Defines a blocking, very important alert for a specimen that was not scanned, which requires a
 * reason picked from the category list given at construction. The title resource is fixed, and the
 * caller's title string becomes the body text returned by getTitle.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.model.CategoryList;

public class SpecimenNotScannedAlert extends AdminFieldAlert {

    /**
     * Holds the constructor's title argument, returned as the body text.
     */
    private String text;
    private CategoryList categories;

    public SpecimenNotScannedAlert(Context context, CategoryList categories, String title) {
        super(context);
        this.titleResId = ResourceIds.specimenNotScannedTitle;
        this.text = title;
        this.categories = categories;
    }

    @Override
    protected DataRequirement getDataRequirement() {
        return DataRequirement.Required;
    }

    @Override
    protected CategoryList getReasonList() {
        return categories;
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.VeryImportant;
    }

    /**
     * Reports the alert as blocked in every case.
     */
    @Override
    public boolean isBlocked() {
        return true;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.SpecimenNotScanned;
    }

    @Override
    protected String getTitle() {
        return text;
    }

}
