/*
 * Extends the wrong dose alert with a partial-package choice and underdose or underrate warnings.
 * The constructor picks the title from isDose and partialPackage and, for a non-partial package,
 * records which warning this is. When override is allowed, the dialog offers Cancel,
 * PartialPackage and, if canOverride, Accept. Choosing PartialPackage switches the reported alert
 * type and fills the model's comment and order list before dismissal. Overriding marks on the
 * admin that the matching warning has been seen.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.components.mar.MeasurableDescriber;
import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryValue;

public class PartialPackageWrongDoseAlert extends WrongDoseAlert {

    private boolean overrideAllowed;
    /**
     * At most one of these is set, and only when partialPackage is false; onOverride reads them.
     */
    private boolean underrateWarning, underdoseWarning;
    private CategoryValue categoryUnit;
    /**
     * Null until dismissWithResult runs, and set to AdminPartialPackage only when that result was
     * chosen.
     */
    private AlertType alertType;

    public PartialPackageWrongDoseAlert(Context context, PatientSettings patientSettings, SystemSettings ss, Admin admin, boolean isDose, boolean overrideAllowed, CategoryMeasurable cm, boolean partialPackage) {
        super(context, patientSettings, ss, admin, isDose, cm);
        this.overrideAllowed = overrideAllowed;
        // Kept so getUnitLabel can look up the ordered measurable in the entered unit's category.
        this.categoryUnit = cm.getCategoryUnit();

        if (isDose) {
            if (partialPackage) {
                this.titleResId = ResourceIds.partialPackageDoseTitle;
            } else {
                this.underdoseWarning = true;
                this.titleResId = ResourceIds.underdoseWarningTitle;
            }
        } else {
            if (partialPackage) {
                this.titleResId = ResourceIds.partialPackageRateTitle;
            } else {
                this.underrateWarning = true;
                this.titleResId = ResourceIds.underrateWarningTitle;
            }
        }
    }

    @Override
    protected void addButtons() {
        // Without override allowed, the parent's buttons are used and no PartialPackage button
        // appears.
        if (!overrideAllowed) {
            // Just show the default buttons
            super.addButtons();
        } else {
            if (canOverride()) {
                addButton(AlertButtonType.Cancel, AlertResult.Cancel);
                addButton(AlertButtonType.PartialPackage, AlertResult.PartialPackage);
                addButton(AlertButtonType.Accept, AlertResult.Override);
            } else {
                addButton(AlertButtonType.Cancel, AlertResult.Cancel);
                addButton(AlertButtonType.PartialPackage, AlertResult.PartialPackage);
            }
        }
    }

    @Override
    public void dismissWithResult(AlertResult result) {
        // The type and model are updated before super is called, so anything the parent reads from
        // getAlertType or the model already reflects the partial-package choice.
        if (result == AlertResult.PartialPackage) {
            alertType = AlertType.AdminPartialPackage;
            model.setComment(getCommentText());
            model.addOrderID(getAdmin().getOrderID());
        } else {
            // Reset so that a later result other than PartialPackage reports the parent's
            // WrongDose type again.
            alertType = null;
        }

        super.dismissWithResult(result);
    }

    @Override
    protected String getUnitText() {
        // Describes the entered measurable with the app's locale settings, in place of the
        // parent's bare unit string.
        MeasurableDescriber md = new MeasurableDescriber(getContext(), ((HaikuApplication) context.getApplicationContext()).getLocaleSettings(), getCategoryMeasurable());
        return md.describe(true);
    }

    @Override
    public AlertType getAlertType() {
        return alertType != null ? alertType : super.getAlertType();
    }

    @Override
    protected String getUnitLabel() {
        AdminFieldType adminFieldType = isDoseMode() ? AdminFieldType.Dose : AdminFieldType.Rate;
        Measurable<Double> mx = getMedication().getDisplayOrderMeasurable(adminFieldType, categoryUnit, getAdmin());
        MeasurableDescriber md = new MeasurableDescriber(getContext(), ((HaikuApplication) context.getApplicationContext()).getLocaleSettings(), mx);
        return md.describe(true);
    }

    @Override
    protected String getTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.getTitle());
        // A space is appended even when no instruction follows.
        sb.append(" ");
        sb.append(overrideAllowed ? context.getString(ResourceIds.partialPackageInstruction) : "");
        return sb.toString();
    }

    @Override
    protected void onOverride() {
        super.onOverride();

        // An underdose override also marks the underrate warning as seen, while an underrate
        // override marks only underrate.
        if (underdoseWarning) {
            getAdmin().setSeenUnderdoseWarning(true);
            getAdmin().setSeenUnderrateWarning(true);
        } else if (underrateWarning) {
            getAdmin().setSeenUnderrateWarning(true);
        }

    }

}
