/*
 * Asks the user to justify overriding a medication interaction alert. The effective requirement is
 * merged from the patient-wide setting and the one passed in, computed once and cached. It then
 * decides whether Accept appears (through isInputRequired), whether a comment field is shown and
 * required, and how strongly the reason spinner from AdminFieldAlert is required. In
 * CommentOrReason mode, onInputChanged lets either the comment or the reason satisfy the
 * requirement as the user types.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.controls.InputControls.RequirementField;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.RxAlertOverrideRequirement;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.model.CategoryList;

/**
 * Shown when users want to override medication alerts.
 */
public class RxOverrideAlert extends AdminAlertBase {

    private RxAlertOverrideRequirement requestedRequirement;

    private String medicationName;

    /**
     * Null means not yet computed; it is filled on the first call to getOverrideRequirement.
     */
    private RxAlertOverrideRequirement overrideRequirement = null;

    public RxOverrideAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Medication medication, RxAlertOverrideRequirement requestedRequirement) {
        super(context, patientSettings, systemSettings);
        this.medicationName = medication.getName();
        this.requestedRequirement = requestedRequirement;
    }

    /**
     * False only when there are no reasons and the requirement is ReasonOnly; every other
     * combination, including Undefined, asks for input.
     */
    private boolean needsReasonInput() {
        if (hasReasons() || getOverrideRequirement() != RxAlertOverrideRequirement.ReasonOnly) {
            return true;
        }

        return false;
    }

    /**
     * Either source can raise the level, and ReasonOnly beats CommentOrReason, which beats None.
     * Example: a global None with an alert CommentOrReason gives CommentOrReason, and a global
     * ReasonOnly wins over anything. Undefined results only when neither value is one of the
     * three.
     */
    private RxAlertOverrideRequirement computeOverrideRequirement() {
        RxAlertOverrideRequirement globalRequirement = getPatientSettings().getRequireIntOverrideReason();
        RxAlertOverrideRequirement alertRequirement = requestedRequirement;

        if (RxAlertOverrideRequirement.ReasonOnly == globalRequirement ||
                RxAlertOverrideRequirement.ReasonOnly == alertRequirement) {
            return RxAlertOverrideRequirement.ReasonOnly;
        }

        if (RxAlertOverrideRequirement.CommentOrReason == globalRequirement ||
                alertRequirement == RxAlertOverrideRequirement.CommentOrReason) {
            return RxAlertOverrideRequirement.CommentOrReason;
        }

        if (RxAlertOverrideRequirement.None == globalRequirement ||
                RxAlertOverrideRequirement.None == alertRequirement) {
            return RxAlertOverrideRequirement.None;
        }

        return RxAlertOverrideRequirement.Undefined;
    }

    /**
     * Lazy cache: the patient settings are read on first use, and later calls return that stored
     * value.
     */
    private RxAlertOverrideRequirement getOverrideRequirement() {
        if (overrideRequirement == null) {
            overrideRequirement = computeOverrideRequirement();
        }
        return overrideRequirement;
    }

    @Override
    protected boolean isInputRequired() {
        // Feeds AdminFieldAlert.addButtons, which adds the Accept button only when this is true.
        return needsReasonInput();
    }

    private boolean needsInput() {
        return needsReasonInput();
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.NotSpecified;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(ResourceIds.rxOverrideDescription, medicationName);
    }

    /**  Title1 */
    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.rxOverrideTitle);
    }

    /**
     * Shows the comment field if configured
     */
    @Override
    protected void populateFieldSection(LinearLayout fieldSection) {
        if (needsInput()) {
            fieldSection.addView(createFieldLabel(AdminFieldType.Comment));
            // The comment is required outright only in CommentOrReason mode, and onInputChanged
            // can relax that later.
            fieldSection.addView(createControl(AdminFieldType.Comment, null, getOverrideRequirement() == RxAlertOverrideRequirement.CommentOrReason ? DataRequirement.Required : DataRequirement.None));
        }
        // Called after the comment field is added, so the reason spinner appears below it; the
        // superclass also refreshes the primary button once both controls exist.
        super.populateFieldSection(fieldSection);
    }

    @Override
    protected void onInputChanged() {
        // Only CommentOrReason links the two fields; in other modes the requirements set at
        // creation stay as they are.
        if (getOverrideRequirement() != RxAlertOverrideRequirement.CommentOrReason) {
            return;
        }
        // Both controls exist only when reasons are available, since that is what adds the reason
        // spinner and also makes needsInput true.
        if (copyInputControls().containsKey(AdminFieldType.Comment) && copyInputControls().containsKey(AdminFieldType.Reason)) {
            // Each field becomes optional once the other has text: with a comment typed the reason
            // drops to None, and the reverse; clearing both makes both Required again. The
            // listeners call this before updateButtonState, so the new requirements count in the
            // same update.
            boolean hasComment = !TextHelper.isEmptyText(getModel().getComment());
            boolean hasReason = !TextHelper.isEmptyText(getModel().getReason());

            ((RequirementField)copyInputControls().get(AdminFieldType.Reason)).setRequirement(hasComment ? DataRequirement.None : DataRequirement.Required);
            ((RequirementField)copyInputControls().get(AdminFieldType.Comment)).setRequirement(hasReason ? DataRequirement.None : DataRequirement.Required);
        }
    }

    @Override
    protected DataRequirement getDataRequirement() {
        // Used for the reason spinner built by the superclass: Required for ReasonOnly and
        // CommentOrReason, otherwise None.
        return getOverrideRequirement() == RxAlertOverrideRequirement.ReasonOnly || getOverrideRequirement() == RxAlertOverrideRequirement.CommentOrReason ? DataRequirement.Required : DataRequirement.None;
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getInteractionOverrideReasons();
    }
}
