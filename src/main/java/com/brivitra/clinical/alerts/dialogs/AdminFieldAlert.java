/*
 * Supplies the input handling for admin alerts. Subclasses add controls through createControl,
 * which registers each one in a map by field type and attaches a listener. Every edit refreshes
 * the application session, writes the value to the model, calls the onInputChanged hook, and then
 * re-validates all registered controls to enable or disable the primary button. Subclasses choose
 * the reason list, its requirement and whether input is required, which decides whether Accept is
 * offered.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.clinical.components.callbacks.CategoryValueListener;
import com.brivitra.clinical.components.callbacks.StringCallback;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.controls.InputControls.GenericCategorySpinner;
import com.brivitra.clinical.controls.InputControls.RequirementField;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;

import java.util.HashMap;
import java.util.List;

/**
 * Base alert that collects input fields such as a reason, a comment or scanned IDs.
 */
public abstract class  AdminFieldAlert extends BaseAlert {

    /**
     * One control per field type: creating a control of a type already present replaces the
     * earlier entry, and updateButtonState checks every entry.
     */
    private HashMap<AdminFieldType, RequirementField> inputControls = new HashMap<>();

    protected AdminFieldAlert(Context context) {
        super(context);
    }

    CategoryValueListener reasonListener = new CategoryValueListener() {
        @Override
        public void accept(CategoryValue categoryValue) {
            ((HaikuApplication)getContext().getApplicationContext()).refreshSession();
            // A cleared selection stores an empty string rather than null.
            getModel().setReason(categoryValue != null ? categoryValue.getValue() : "");
            // The hook runs before validation, so subclasses can change field requirements that
            // this same update then checks.
            onInputChanged();
            updateButtonState();
        }
    };
    CategoryValueListener actionListener = new CategoryValueListener() {
        @Override
        public void accept(CategoryValue categoryValue) {
            ((HaikuApplication)getContext().getApplicationContext()).refreshSession();
            getModel().setSelectedMARAction(categoryValue != null ? categoryValue.getValue() : "");
            onInputChanged();
            updateButtonState();
        }
    };

    StringCallback commentListener = new StringCallback() {
        @Override
        public void accept(String string) {
            ((HaikuApplication)getContext().getApplicationContext()).refreshSession();
            getModel().setComment(string);
            onInputChanged();
            updateButtonState();
        }
    };

    /**
     * Stores the entered patient ID.
     * */
    StringCallback patientIdListener = new StringCallback() {
        @Override
        public void accept(String string) {
            ((HaikuApplication)getContext().getApplicationContext()).refreshSession();
            // Unlike the other listeners, this one does not call onInputChanged.
            getModel().setPatientID(string);
            updateButtonState();
        }
    };

    /**
     * Stores the entered pump ID.
     * */
    StringCallback pumpIdListener = new StringCallback() {
        @Override
        public void accept(String string) {
            ((HaikuApplication)getContext().getApplicationContext()).refreshSession();
            getModel().setDeviceID(string);
            onInputChanged();
            updateButtonState();
        }
    };

    /**
     * The primary button is enabled only when every registered control is valid; with no controls
     * registered it stays enabled.
     */
    private void updateButtonState() {
        boolean isValid = true;
        for (RequirementField requirementField : inputControls.values()) {
            if (!requirementField.isValid()) {
                isValid = false;
            }
        }
        setPrimaryEnabled(isValid);
    }

    /** Cancel, plus Accept when input is required. */
    @Override
    protected void addButtons () {
        // Cancel is always added; Accept, tied to the Override result, is added only when input is
        // required.
        if (!isInputRequired()) {
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
        } else {
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
            addButton(AlertButtonType.Accept, AlertResult.Override);
        }
    }

    /**
     * The default implementation here shows the reason field when reasons are available.
     */
    @Override
    protected void populateFieldSection(LinearLayout fieldSection) {
        if (hasReasons()) {
            fieldSection.addView(createFieldLabel(AdminFieldType.Reason));
            // The requirement comes from getDataRequirement, which defaults to Required.
            fieldSection.addView(createControl(AdminFieldType.Reason, getReasonList().getList(), getDataRequirement()));
        }
        // Sets the initial button state, so a required field that starts empty keeps the primary
        // button disabled.
        updateButtonState();
    }

    protected HashMap<AdminFieldType, RequirementField> copyInputControls() {
        // Returns a new map so callers cannot add or remove entries; the controls in it are the
        // same objects.
        return new HashMap<>(inputControls);
    }

    protected DataRequirement getDataRequirement() {
        return DataRequirement.Required;
    }

    protected boolean hasReasons() {
        // False when the list is null or has no entries; getReasonList is called once for the null
        // check and again for the list.
        return getReasonList() != null && !getReasonList().getList().isEmpty();
    }

    protected CategoryList getReasonList() {
        // With this default of null, hasReasons is false, so the reason field and the Accept
        // button are absent unless a subclass supplies a list.
        return null;
    }

    protected View createControl(AdminFieldType fieldType, List<? extends CategoryValue> itemList, DataRequirement requirement) {

        // Reason and Action build identical spinners that differ only in their listener; text
        // fields take the requirement directly. Any other field type returns null and registers
        // nothing.
        switch (fieldType) {
            case Reason: {
                GenericCategorySpinner<CategoryValue> spinner = new CategoryValueSpinner(getContext());
                spinner.setItems(itemList, requirement);
                spinner.setAdminFieldType(fieldType);
                spinner.setChangeListener(reasonListener);
                spinner.setShowUnderline(true);
                inputControls.put(fieldType, spinner);
                return spinner;
            }
            case Action: {
                GenericCategorySpinner<CategoryValue> spinner = new CategoryValueSpinner(getContext());
                spinner.setItems(itemList, requirement);
                spinner.setAdminFieldType(fieldType);
                spinner.setChangeListener(actionListener);
                spinner.setShowUnderline(true);
                inputControls.put(fieldType, spinner);
                return spinner;
            }
            case Comment: {
                RoverEditText editControl = new RoverEditText(getContext());
                editControl.setRequirement(requirement);
                editControl.setAdminFieldType(fieldType);
                editControl.setPlainTextInputType();
                editControl.setEnabled(true);
                inputControls.put(fieldType, editControl);
                editControl.setChangeListener(commentListener);
                return editControl;
            }
            case PatientID:
            case PumpID: {
                RoverEditText editControl = new RoverEditText(getContext());
                editControl.setRequirement(requirement);
                editControl.setAdminFieldType(fieldType);
                editControl.setPlainTextInputType();
                editControl.setEnabled(true);
                // Replaces the plain-text input type set just above with one that turns off
                // suggestions.
                editControl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
                inputControls.put(fieldType, editControl);
                if (fieldType == AdminFieldType.PatientID) {
                    editControl.setChangeListener(patientIdListener);
                } else {
                    editControl.setChangeListener(pumpIdListener);
                }
                return editControl;
            }
            default:
                return null;
        }
    }

    protected View createControlWithSelection(AdminFieldType fieldType, List itemList, DataRequirement requirement, CategoryValue selection) {
        // Only meant for spinner field types, because the result is cast to CategoryValueSpinner;
        // the selection is applied after the control is registered and its listener set.
        View result = createControl(fieldType, itemList, requirement);
        ((CategoryValueSpinner)result).setSelection(selection);
        return result;
    }

    /**
     * @return whether the alert can be accepted as an override: as for the Accept button, exactly
     *         when input is required.
     */
    protected boolean canOverride() {
        return isInputRequired();
    }

    protected boolean isInputRequired() {
        // By default, input is required exactly when reasons exist.
        return hasReasons();
    }

    /**
     * Empty hook, called after a reason, action, comment or pump ID change and before the button
     * state is refreshed.
     */
    protected void onInputChanged() {

    }
}
