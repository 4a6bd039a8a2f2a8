/*
 * Shows a patient-ID style alert whose reasons come straight from a caller-supplied list rather
 * than from settings. The patient ID field is shown only when a scan is required and the list is
 * not empty. An optional label can be added below the inherited fields.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;

import java.util.List;

/**
 * Patient id alert built from a given list of reasons,
 *  with an optional label shown below the fields
 */


public class CategoryListAlert extends PatientIdAlertBase {

    private CategoryList reasons;
    /**
     * Kept so that createLabel can build its TextView from the constructor's context.
     */
    private Context context2;

    private boolean patientScanRequired;
    private String labelText;

    public CategoryListAlert(Context context, List<CategoryValue> items, boolean patientScanRequired) {
        // Both settings are null, so the reason list comes only from items. This constructor
        // leaves labelText null, so no label is added.
        super(context, null, null);

        this.context2 = context;

        this.reasons = new CategoryList();
        reasons.setList(items);

        this.patientScanRequired = patientScanRequired;
    }

    public CategoryListAlert(Context context, List<CategoryValue> items, boolean patientScanRequired, String labelText) {
        super(context, null, null);

        this.context2 = context;

        this.reasons = new CategoryList();
        reasons.setList(items);

        this.patientScanRequired = patientScanRequired;
        this.labelText = labelText;
    }

    @Override
    protected void populateFieldSection(LinearLayout content) {
        super.populateFieldSection(content);

        // A null or empty label text adds nothing below the fields.
        if (getLabelText() != null && !getLabelText().isEmpty()) {
            TextView label = createLabel(getLabelText());
            // The label is padded 25 above and 5 below to set it apart from the controls.
            label.setPadding(0, 25, 0, 5);

            content.addView(label);
        }
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.categoryListHeader);
    }

    @Override
    public CategoryList getReasonList() {
        return reasons;
    }

    @Override
    protected boolean isPatientIdRequired() {
        // Example: patientScanRequired true with an empty item list gives false, so neither the ID
        // field nor its title variants are used.
        return patientScanRequired && hasReasons();
    }

    protected TextView createLabel(String text) {
        TextView label = new TextView(context2);
        label.setText(text);

        return label;
    }

    protected String getLabelText() {
        return labelText;
    }

}
