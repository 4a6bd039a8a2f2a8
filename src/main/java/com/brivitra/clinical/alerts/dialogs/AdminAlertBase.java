/*
 * Adds an optional action selector to admin dialogs and ties the reason requirement to the chosen
 * action. populateFieldSection places the action control ahead of the inherited fields. Each input
 * change runs onInputChanged, which recomputes requirements. When actions are offered, a reason is
 * required only if the selected action needs an override reason; otherwise the reason spinner is
 * cleared and disabled. Subclasses supply the action list and default action; both return null
 * here, so by default no action control appears.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.controls.InputControls.RequirementField;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.model.CategoryValue;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract admin dialog class with common admin dialog methods and functions
 *  Ex: Data requirements, Action display and logic
 */

public abstract class AdminAlertBase extends AdminFieldAlert {

    /**
     * Exposed through getPatientSettings; actionRequiresOverride reads the action map and excluded
     * actions from it, so it must be non-null whenever actions are offered.
     */
    private final PatientSettings patientSettings;
    private final SystemSettings systemSettings;

    protected AdminAlertBase(Context context, PatientSettings patientSettings, SystemSettings systemSettings) {
        super(context);

        this.patientSettings = patientSettings;
        this.systemSettings = systemSettings;
    }

    @Override
    protected void populateFieldSection(LinearLayout content) {
        // The action control is added before the inherited fields so it appears first. It is
        // preselected from getMatchingAction, which is null unless the default action is in the
        // offered list.
        if (hasActions()) {
            content.addView(createFieldLabel(AdminFieldType.Action));
            content.addView(createControlWithSelection(AdminFieldType.Action, getActionValues(), getActionRequirement(), getMatchingAction()));
        }

        super.populateFieldSection(content);
    }

    @Override
    protected void onInputChanged() {
        // Read once before the reason control is touched, so the requirement and the enabled state
        // below always agree.
        DataRequirement reqField = getDataRequirement();

        if (hasReasons()) {
            HashMap<AdminFieldType, RequirementField> controls = copyInputControls();
            // Assumes the Reason control is a CategoryValueSpinner; any other control type would
            // throw ClassCastException here.
            CategoryValueSpinner reasonSpinner = (CategoryValueSpinner) controls.get(AdminFieldType.Reason);
            if (reasonSpinner == null) {
                // The action control tells its first selection before the reason control is made;
                // the reason's requirement is set when it is created.
                return;
            }
            reasonSpinner.setRequirement(reqField);
            copyInputControls().get(AdminFieldType.Reason).setRequirement(getDataRequirement());

            // With no requirement the selection is emptied and the spinner disabled, so a reason
            // chosen under an earlier action is not kept.
            if (reqField == DataRequirement.None) {
                reasonSpinner.selectEmptyItem();
                reasonSpinner.setEnabled(false);
            } else {
                reasonSpinner.setEnabled(true);
            }

            // Both calls are needed so the spinner redraws and re-measures after its enabled state
            // and selection change.
            reasonSpinner.invalidate();
            reasonSpinner.requestLayout();
        }

        if (hasActions()) {
            copyInputControls().get(AdminFieldType.Action).setRequirement(getActionRequirement());
        }
    }

    @Override
    protected DataRequirement getDataRequirement() {
        // Example: if the selected action key has no entry in the patient settings' action map,
        // actionRequiresOverride returns true and the reason becomes Required.
        if (hasActions())
            return actionRequiresOverride() ? DataRequirement.Required : DataRequirement.None;
        else
            return super.getDataRequirement();
    }

    @Override
    protected boolean isInputRequired() {
        return hasReasons() || hasActions();
    }

    protected DataRequirement getActionRequirement() {
        return DataRequirement.Required;
    }

    /**
     * The default is offered only when the list contains it by equals; otherwise no action starts
     * selected.
     */
    protected Action getMatchingAction() {
        return getActionValues().contains(getDefaultAction()) ? getDefaultAction() : null;
    }

    public PatientSettings getPatientSettings() {
        return patientSettings;
    }

    public SystemSettings getSystemSettings() {
        return systemSettings;
    }

    /**
     * A null list and an empty list both mean that no action control is built.
     */
    protected boolean hasActions() {
        return getActionValues() != null && !getActionValues().isEmpty();
    }

    protected boolean actionRequiresOverride() {
        Action selectedAction = getPatientSettings().getActions().get(getModel().getSelectedMARAction());

        // A missing action counts as needing an override reason. Otherwise the action decides,
        // given the excluded actions and this alert's type.
        return selectedAction == null || selectedAction.requiresOverrideReason(getPatientSettings().getOverrideExcludeActions(), getAlertType());
    }

    /**
     * Returns null so that subclasses which do not override it show no action control.
     */
    protected List<CategoryValue> getActionValues(){
        return null;
    }

    protected Action getDefaultAction() {
        return null;
    }
}
