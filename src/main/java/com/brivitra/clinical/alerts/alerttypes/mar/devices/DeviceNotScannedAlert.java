/*
 * Asks the user to account for an unscanned device, either when the scan step is skipped or when
 * the scan is overridden. In OverrideScan mode a pump ID input is added ahead of the fields
 * AdminFieldAlert supplies, and the alert blocks. getMissingField decides from the present
 * controls and the model which single field is still needed; onInputChanged turns that into
 * Required or None markers on each control, getDataRequirement into the alert's overall
 * requirement, and getTitle into the prompt. Reason choices and whether reasons apply come from
 * the session's system and patient settings.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.AdminFieldAlert;
import com.brivitra.clinical.controls.InputControls.RequirementField;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.model.CategoryList;

public class DeviceNotScannedAlert extends AdminFieldAlert {
    /**
     * Set at construction; selects the heading, whether the pump ID field is added and whether the
     * alert blocks.
     */
    private ScanMode scanMode;
    private MARSession session;

    public enum ScanMode {
        SkipWorkflow,
        OverrideScan
    }

    private enum MissingField {
        PumpID,
        Reason,
        None
    }

    public DeviceNotScannedAlert(Context context, MARSession session, ScanMode scanMode) {
        super(context);
        this.session = session;
        this.scanMode = scanMode;
    }

    // Decides which of the shown fields still has to be filled in.
    private MissingField getMissingField() {
        boolean hasReasonField = copyInputControls().containsKey(AdminFieldType.Reason);
        boolean hasPumpIdField = copyInputControls().containsKey(AdminFieldType.PumpID);
        boolean hasDeviceId = !TextUtils.isEmpty(getModel().getDeviceID());
        boolean hasReason = !TextUtils.isEmpty(getModel().getReason());
        // Outcomes: with only a reason field, Reason until a reason is set; with only a pump ID
        // field, PumpID until a device ID is set; with both fields or neither, only the reason is
        // checked, so a missing device ID is never reported then.
        if (hasReasonField && !hasPumpIdField) {
            return hasReason ? MissingField.None : MissingField.Reason;
        }
        if (!hasPumpIdField || hasReasonField) {
            if (!hasReason) {
                return MissingField.Reason;
            }
            return MissingField.None;
        } else if (hasDeviceId) {
            return MissingField.None;
        } else {
            return MissingField.PumpID;
        }
    }

    @Override
    protected void populateFieldSection(LinearLayout linearLayout) {
        // The pump ID control is added before onInputChanged so that its requirement marker is set
        // as soon as the control exists.
        if (this.scanMode == ScanMode.OverrideScan) {
            linearLayout.addView(createFieldLabel(AdminFieldType.PumpID));
            linearLayout.addView(createControl(AdminFieldType.PumpID, null, DataRequirement.None));
        }
        onInputChanged();
        super.populateFieldSection(linearLayout);
    }

    @Override
    protected void onInputChanged() {
        super.onInputChanged();
        // At most one field is marked Required at a time; every other present field is reset to
        // None, so filling a field clears its marker.
        MissingField missingField = getMissingField();
        AdminFieldType adminFieldType = AdminFieldType.Reason;
        if (copyInputControls().containsKey(adminFieldType)) {
            boolean reasonMissing = missingField == MissingField.Reason;
            RequirementField requirementField = copyInputControls().get(adminFieldType);
            DataRequirement dataRequirement = DataRequirement.None;
            if (reasonMissing) {
                dataRequirement = DataRequirement.Required;
            }
            requirementField.setRequirement(dataRequirement);
        }
        AdminFieldType adminFieldType2 = AdminFieldType.PumpID;
        if (copyInputControls().containsKey(adminFieldType2)) {
            boolean pumpIdMissing = missingField == MissingField.PumpID;
            RequirementField requirementField2 = copyInputControls().get(adminFieldType2);
            DataRequirement dataRequirement2 = DataRequirement.None;
            if (pumpIdMissing) {
                dataRequirement2 = DataRequirement.Required;
            }
            requirementField2.setRequirement(dataRequirement2);
        }
    }

    @Override
    protected DataRequirement getDataRequirement() {
        // Any missing field makes the whole alert Required.
        return getMissingField() == MissingField.None ? DataRequirement.None : DataRequirement.Required;
    }

    @Override
    protected CategoryList getReasonList() {
        return this.session.getSystemSettings().getPumpNotScannedReasons();
    }

    @Override
    protected boolean hasReasons() {
        // Reasons apply only when the patient setting requires a device reason and the base class
        // also reports reasons.
        if (!this.session.getPatientSettings().getReqScanDeviceReason() || !super.hasReasons()) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isInputRequired() {
        // Input is forced only for an override when the patient setting does not require a reason;
        // every other case defers to the base class.
        if (this.scanMode != ScanMode.OverrideScan || this.session.getPatientSettings().getReqScanDeviceReason()) {
            return super.isInputRequired();
        }
        return true;
    }

    @Override
    public boolean isBlocked() {
        // Only an override blocks; an alert for a skipped workflow does not.
        return this.scanMode == ScanMode.OverrideScan;
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.LowPrioritySuggestion;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.DeviceNotScanned;
    }

    @Override
    protected String getTitle() {
        // The prompt names the missing field, and once nothing is missing the general prompt is
        // shown.
        MissingField missingField = getMissingField();
        if (missingField == MissingField.Reason) {
            return getContext().getString(ResourceIds.deviceNotScannedReasonPrompt);
        }
        if (missingField == MissingField.PumpID) {
            return getContext().getString(ResourceIds.deviceNotScannedPumpIdPrompt);
        }
        return getContext().getString(ResourceIds.deviceNotScannedPrompt);
    }

    @Override
    protected String getMessage() {
        if (this.scanMode == ScanMode.SkipWorkflow) {
            return getContext().getString(ResourceIds.deviceNotScannedSkipHeading);
        }
        return getContext().getString(ResourceIds.deviceNotScannedOverrideHeading);
    }
}
