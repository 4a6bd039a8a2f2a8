/*
 * Shows a category spinner for one admin field. When the field is disabled, the spinner is hidden
 * in favour of a plain label of the selected item and a hint view. bind fills the spinner with the
 * detail's options, selects the detail's value and attaches the listener last. setRequirement and
 * setEnabled update the spinner as well as the base state.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps;

import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medadmin.adminDetails.CategoryAdminDetail;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.model.CategoryValue;

import java.util.List;

/**
 * Holder of a spinner, to pick a category value
 */
public class CategoryValueAdminView extends BaseAdminFieldView<CategoryAdminDetail> {

    /**
     * Spinner offering the detail's options; the label and hint views take its place while the
     * field is disabled.
     */
    private final CategoryValueSpinner unitSpinner;
    private final TextView labelView;
    private final View hintView;

    public CategoryValueAdminView(View anchorView) {
        super(anchorView);
        unitSpinner = (CategoryValueSpinner) anchorView.findViewById(MarIds.category_spinner);
        labelView = (TextView) anchorView.findViewById(MarIds.value_text);
        hintView = anchorView.findViewById(MarIds.hint_view);
    }

    @Override
    public void reset() {
        // Clears the choice by selecting the spinner's empty item, leaving the options in place.
        unitSpinner.selectEmptyItem();
    }

    /**
     * Sets the requirement level for the held admin item
     *
     * @param requirement the requirement level to set
     */
    @Override
    public void setRequirement(DataRequirement requirement) {
        super.setRequirement(requirement);
        // Also reached from super.bind, before setItems runs, so the spinner holds the requirement
        // before its items arrive.
        unitSpinner.setRequirement(requirement);
    }

    /**
     * Binds to the specified object
     *
     * @param detail  the detail to bind, this should always assumed non-null, as the primary detail
     *                contents are essential
     * @param listener the listener to listen for changes
     */
    @Override
    public void bind(CategoryAdminDetail detail, ValueCallback listener) {
        super.bind(detail, listener);
        unitSpinner.setItems(detail.getOptions(), detail.getRequirement());
        unitSpinner.setAdminFieldType(detail.getFieldType());
        // Enabled through the override so the spinner is visible and the label and hint are
        // hidden, which the base bind alone does not do.
        setEnabled(true);
        unitSpinner.setSelection(detail.getSelectedValue());
        // The listener is attached only after the initial selection has been made.
        unitSpinner.setChangeListener(listener);
    }

    /**
     * Selects the specified value in the spinner
     *
     * @param value the value to select
     */
    public void selectValue(CategoryValue value) {
        unitSpinner.setSelection(value);
    }

    /**
     * Selects the specified value in the spinner, if it has changed
     *
     * @param value the value to select
     */
    public void selectValueIfChanged(CategoryValue value) {
        // Expects a selected item to be present, since equals is called on it; an identical
        // selection is not set again.
        if (!unitSpinner.getSelectedItem().equals(value)) {
            unitSpinner.setSelection(value);
        }
    }

    /**
     * Updates the items the spinner contains
     *
     * @param categoryValues the new items to display in the spinner
     */
    public void setItems(List<CategoryValue> categoryValues) {
        // updateItems replaces the options on a spinner that is already bound, unlike setItems in
        // bind, which also takes the requirement.
        unitSpinner.updateItems(categoryValues);
    }

    /**
     * Sets the availability state of the view
     *
     * @param enabled true to enable, false to disable
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        unitSpinner.setEnabled(enabled);
        if (!enabled) {
            // Be invisible instead of gone to preserve the size of the spinner while still disabled
            unitSpinner.setVisibility(View.INVISIBLE);
            // The label copies the selected item's text, or is empty when nothing is selected, so
            // the disabled field still shows its value.
            labelView.setText(unitSpinner.getSelectedItem() != null ? unitSpinner.getSelectedItem().toString() : "");
            labelView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
        } else {
            unitSpinner.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.INVISIBLE);
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Focus goes to the spinner only when it is both selected and enabled.
        if (selected && isEnabled()) {
            unitSpinner.requestFocus();
        }
    }
}
