/*
 * Defines a critical alert for a dose or rate that does not match the order, requiring a reason
 * from the system's wrong-dose reasons. The isDose flag picks dose or rate wording for both the
 * title and the body. getTitle formats the body from the medication name, the entered unit text
 * and the ordered unit label, and the comment and override texts repeat it after the message.
 * getUnitText and getUnitLabel are protected so subclasses can change how the units are described.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.administration.AdminAlert;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.model.CategoryList;

public class WrongDoseAlert extends AdminAlert {

    private final Medication medication;
    private final CategoryMeasurable categoryMeasurable;
    /**
     * True for dose checks and false for rate checks; fixed in the constructor.
     */
    private final boolean doseMode;

    public WrongDoseAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Admin admin, boolean isDose, CategoryMeasurable cm) {
        super(context, patientSettings, systemSettings, admin);

        this.doseMode = isDose;
        this.medication = admin.getMedication();
        this.categoryMeasurable = cm;
        this.titleResId = isDose ? ResourceIds.wrongDoseTitle : ResourceIds.wrongRateTitle;
    }

    @Override
    protected DataRequirement getDataRequirement() {
        return DataRequirement.Required;
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getWrongDoseReasons();
    }

    @Override
    protected String getCommentText() {
        // Stores both the message and the body, one per line.
        return String.format("%s\n%s", getMessage(), getTitle()); // Put in instruction AND message
    }

    @Override
    protected String getOverrideText() {
        return String.format("%s\n%s", getMessage(), getTitle()); // Put in instruction AND message
    }

    /**
     * Falls back to the noUnit string when the entered measurable has no unit, so the formatted
     * body never shows a blank unit.
     */
    protected String getUnitText() {
        String unit = categoryMeasurable.getUnit();
        if (TextUtils.isEmpty(unit)) {
            unit = context.getString(ResourceIds.noUnit);
        }
        return unit;
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    protected CategoryMeasurable getCategoryMeasurable() {
        return categoryMeasurable;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.WrongDose;
    }

    protected Medication getMedication() {
        return medication;
    }

    protected String getUnitLabel() {
        AdminFieldType adminFieldType = isDoseMode() ? AdminFieldType.Dose : AdminFieldType.Rate;
        // Finds the ordered measurable for the same field and unit category at this
        // administration; when none is found, the unit falls back to noUnit below.
        Measurable<Double> rateMeasurable = medication.getDisplayOrderMeasurable(adminFieldType, categoryMeasurable.getCategoryUnit(), getAdmin());
        String unit = rateMeasurable != null ? rateMeasurable.getUnit() : "";
        if (TextUtils.isEmpty(unit)) {
            unit = context.getString(ResourceIds.noUnit);
        }
        return unit;
    }

    protected boolean isDoseMode() {
        return doseMode;
    }

    @Override
    protected String getTitle() {
        // With at least one configured wrong-dose reason the WithReasons strings are used; dose
        // mode with reasons picks wrongDoseWithReasons, and rate mode without any picks wrongRate.
        boolean anyReasons = !getSystemSettings().getWrongDoseReasons().getList().isEmpty();
        int resourceId;
        if (isDoseMode()) {
            resourceId = anyReasons ? ResourceIds.wrongDoseWithReasons : ResourceIds.wrongDose;
        } else {
            resourceId = anyReasons ? ResourceIds.wrongRateWithReasons : ResourceIds.wrongRate;
        }
        // The format arguments are, in order, medication name, entered unit text and ordered unit
        // label.
        return context.getString(resourceId, medication.getName(), getUnitText(), getUnitLabel());
    }
}
