/*
 * Builds patient-not-scanned alerts that can ask for the patient's ID as well as an action and a
 * reason. It lays out its own field order and, on every input change, makes the ID field follow
 * the reason requirement from the base class. The title is picked from three flags: reasons,
 * actions and whether an ID is needed. On override, when an action was chosen without a reason, it
 * writes a comment naming that action. Subclasses decide only isPatientIdRequired; the alert is
 * always blocking.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.haiku.android.text.TextHelper;

/**
 * Abstract class for alerts with patient id fields
 *  Extends the admin base class with patient id fields
 */

public abstract class PatientIdAlertBase extends AdminAlertBase {

    protected PatientIdAlertBase(Context context, PatientSettings patientSettings, SystemSettings systemSettings) {
        super(context, patientSettings, systemSettings);
    }

    @Override
    protected void populateFieldSection(LinearLayout content) {
        // Does not call super, so the field order is fixed here: action first, then patient ID,
        // then reason.
        if (hasActions()) {
            content.addView(createFieldLabel(AdminFieldType.Action));
            content.addView(createControlWithSelection(AdminFieldType.Action, getActionValues(), getActionRequirement(), getMatchingAction()));
        }

        if (isPatientIdRequired()) {
            content.addView(createFieldLabel(AdminFieldType.PatientID));
            // The ID field has no value list and starts as Required; onInputChanged may relax it
            // afterwards.
            content.addView(createControl(AdminFieldType.PatientID, null, DataRequirement.Required));
        }

        if (hasReasons()) {
            content.addView(createFieldLabel(AdminFieldType.Reason));
            // The reason control starts with getDataRequirement, which depends on the selected
            // action whenever actions are offered.
            content.addView(createControl(AdminFieldType.Reason, getReasonList().getList(), getDataRequirement()));
        }
    }

    @Override
    protected void onInputChanged() {
        // super runs first so the reason control is already updated before the ID field copies the
        // same requirement.
        super.onInputChanged();

        // May find no control when no ID field was created; the result is only used inside the
        // isPatientIdRequired branch.
        RoverEditText input = (RoverEditText) copyInputControls().get(AdminFieldType.PatientID);

        if (isPatientIdRequired()) {
            // When no reason is needed, the ID text is cleared and the field disabled, so a stale
            // ID is not submitted; otherwise the field is Required and enabled.
            if (getDataRequirement() == DataRequirement.None) {
                input.setRequirement(DataRequirement.None);
                input.setText("");
                input.setEnabled(false);
            } else {
                input.setRequirement(DataRequirement.Required);
                input.setEnabled(true);
            }
        }
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.VeryImportant;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.PatientNotScanned;
    }

    @Override
    protected String getTitle() {
        // Seven messages from three flags. Example: with reasons and actions offered and no ID
        // required, the result is patientNotScannedReasonActionMessage. With neither reasons nor
        // actions, the ID flag is not consulted.
        if (hasReasons())
            if (hasActions())
                if (isPatientIdRequired())
                    return getContext().getString(ResourceIds.patientNotScannedReasonActionIdMessage);
                else
                    return getContext().getString(ResourceIds.patientNotScannedReasonActionMessage);
            else
                if (isPatientIdRequired())
                    return getContext().getString(ResourceIds.patientNotScannedReasonIdMessage);
                else
                    return getContext().getString(ResourceIds.patientNotScannedReasonMessage);
        else
            if (hasActions())
                if (isPatientIdRequired())
                    return getContext().getString(ResourceIds.patientNotScannedActionIdMessage);
                else
                    return getContext().getString(ResourceIds.patientNotScannedActionMessage);
            else
                return getContext().getString(ResourceIds.patientNotScannedMessage);
    }

    @Override
    protected void onOverride() {
        super.onOverride();

        // Applies only when no reason was entered but an action was picked; the comment then names
        // that action's title, looked up in the patient settings.
        if (TextHelper.isEmptyText(getModel().getReason()) && !TextHelper.isEmptyText(getModel().getSelectedMARAction()))
            getModel().setComment(context.getString(ResourceIds.patientNotScannedActionComment, getPatientSettings().getActions().get(getModel().getSelectedMARAction()).getTitle()));
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    /**
     * Read on every layout, input change and title build, so it should give the same answer each
     * time.
     */
    protected abstract boolean isPatientIdRequired();
}
