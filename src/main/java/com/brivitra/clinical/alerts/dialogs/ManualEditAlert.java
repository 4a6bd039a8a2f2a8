/*
 * Warns that scanned administration data was changed by hand, showing the two values in its texts
 * and offering the manual-edit reasons. Both constructors end with the two display strings set;
 * the measurable constructor localizes the doses itself. Overriding marks the administration as
 * having edited scanned data.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.administration.AdminAlert;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryList;

public class ManualEditAlert extends AdminAlert {

    String firstValue;

    String secondValue;

    Admin admin;

    public ManualEditAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Admin admin, String firstValue, String secondValue) {
        super(context, patientSettings, systemSettings, admin);
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.admin = admin;
    }
    @Override
    protected DataRequirement getDataRequirement() {
        // A reason is required only when the patient settings ask for one.
        return getPatientSettings().getRequireManualEditReason() ? DataRequirement.Required : DataRequirement.None;
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getManualEditReasons();
    }

    @Override
    protected String getCommentText() {
        // The comment text and the override text both pass firstValue and then secondValue to a
        // format string from resources.
        return String.format(getMessageFormat(), firstValue, secondValue);
    }

    @Override
    protected String getOverrideText() {
        return String.format(getDescriptionFormat(), firstValue, secondValue);
    }

    protected String getMessageFormat() {
        return context.getString(ResourceIds.manualEditCommentFormat);
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    protected String getDescriptionFormat() {
        return context.getString(ResourceIds.manualEditOverrideFormat);
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.ManualEdits;
    }

    @Override
    protected String getTitle() {
        // Which description is used depends on whether any manual-edit reasons are configured.
        if (hasReasons()) {
            return getContext().getString(ResourceIds.manualEditDescriptionWithReason);
        } else {
            return getContext().getString(ResourceIds.manualEditDescription);
        }
    }

    /**  Title1 */
    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.manualEditTitle);
    }

    @Override
    protected void onOverride() {
        // The superclass override handling runs first; the flag is then set on the same Admin
        // instance that was passed to the constructor.
        super.onOverride();
        admin.setScannedDataEdited(true);
    }



    public ManualEditAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Admin admin, CategoryMeasurable scheduledDose, CategoryMeasurable requestedDose) {
        // The casts select the String overload; the null values are replaced just below, once
        // this.context has been set by the delegated constructor.
        this(context, patientSettings, systemSettings, admin, (String)null, (String)null);
        // Localized with the application's locale settings, so the context's application object
        // must be a HaikuApplication for this cast.
        MeasurableLocalizer ml = new MeasurableLocalizer(((HaikuApplication)this.context.getApplicationContext()).getLocaleSettings());
        firstValue = ml.getLocalization(scheduledDose);
        secondValue = ml.getLocalization(requestedDose);
    }
}
