/*
 * Binds a list of string options to a spinner that has a blank entry, keeping the model's selected
 * value and value in step. bindOptions stores the options, and the model's value as the default,
 * before the base bind. bindFieldContent then builds the adapter and selects that default.
 * updateOptions swaps the option list at run time, switches the field between hidden and required,
 * and rebuilds the adapter. The rebuild keeps the old selection only if it is still among the
 * options. User picks that differ from the model reach the value listener's onMessage.
 */
package com.brivitra.clinical.adi.view;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import app.donation.model.FieldModel;
import app.donation.model.FieldType;
import app.donation.model.FieldVisibility;
import app.barcode.scan.ScanView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerField extends BpamField<BlankableSpinner> {

    private List<String> options;
    /**
     * The model value at bind time, which bindFieldContent selects.
     */
    private String defaultValue;

    public SpinnerField(BpamLayout layout, View container) {
        super(layout, container);
    }

    private void rebuildAdapter() {
        getFieldView().setAdapter(new StringSpinnerAdapter(getFieldView().getContext(), options));
        // The previous listener is removed while the old selection is restored, and a new one is
        // attached at the end.
        getFieldView().setOnItemSelectedListener(null);
        if (getFieldModel().getSelectedValue() != null) {
            // For example, options [A, B] with B selected give position 1. A value missing from
            // the new list gives -1, and the spinner falls back to blank.
            int position = options.indexOf(getFieldModel().getSelectedValue());

            // Sanity check, the previous value doesn't necessarily exist in the new option set.
            if (position == -1) {
                onBind();
            } else {
                getFieldView().setSelection(position);
            }
        } else {
            onBind();
        }
        getFieldView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long
                    id) {
                String selection = (String) adapterView.getItemAtPosition(position);

                // Null selections and values that differ from the model are reported. Reselecting
                // the model's current value is not.
                if (selection == null || !selection.equals(getFieldModel().getSelectedValue())) {
                    getValueListener().onMessage(selection);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void refresh() {
        // The model value is reloaded into the spinner before the base refresh.
        loadValue();
        super.refresh();
    }

    public void bindOptions(FieldModel model, List<String> options, ScanView valueListener) {
        this.options = options;
        defaultValue = model.getValue();
        // With no list given, the options fall back to just the default value, or to an empty list
        // when there is no default, so the bound value can still be shown.
        if (this.options == null) {
            this.options = new ArrayList<>();
            if (!TextUtils.isEmpty(defaultValue)) {
                this.options.add(this.defaultValue);
            }
        }
        super.bind(FieldType.ProductName, model, valueListener);
    }

    protected void loadValue() {
        applyValue(getFieldModel().getValue());
    }

    public void updateOptions(List<String> options) {
        if (options == null) {
            options = new ArrayList<>();
        }

        if (options.isEmpty()) {
            // An empty list resets and hides the field only if it had options before. Going from
            // empty to empty leaves the requirement as it was.
            if (!this.options.isEmpty()) {
                // Reset the spinner back to the blank view
                onBind();

                // Ensure state is reset if options are empty
                setRequirement(FieldVisibility.Hidden);
            }
        } else {
            setRequirement(FieldVisibility.Required);
        }

        // The options are replaced after the requirement change and before the rebuild, because
        // the rebuild looks up the selection in the new list.
        this.options = options;
        rebuildAdapter();
    }

    protected void setSelectedViewEnabled(boolean enabled) {
        if (!(getFieldView().getSelectedView() == null)) {
            getFieldView().getSelectedView().setEnabled(enabled);
        }
    }

    public void applyValue(String productName) {
        // An empty string is stored as null in both the selected value and the value (so a later
        // refresh loads null).
        if ("".equals(productName)) productName = null;

        applySelection(productName);
        getFieldModel().setSelectedValue(productName);
        getFieldModel().setValue(productName);
    }

    @Override
    public void onBind() {
        // With no adapter there is nothing to reset, so the call does nothing.
        if (getFieldView().getAdapter() != null) {
            getFieldView().getAdapter().selectBlankIn((AdapterView<?>) getFieldView());
        }
    }

    /**
     * Selects the given item unless it is already the selected one.
     */
    protected void applySelection(Object item) {
        // Selects when nothing is selected and the item is non-null, or when the current item
        // differs from it. A null item with nothing selected, or an equal item, does nothing.
        if (getFieldView().getSelectedItem() == null && item != null ||
                getFieldView().getSelectedItem() != null && !getFieldView().getSelectedItem().equals(item)) {
            getFieldView().setSelection(item);
        }
    }

    @Override
    protected void bindFieldContent() {
        rebuildAdapter();

        // Select the default value.
        if (getFieldView().getSelectedItem() == null ? !TextUtils.isEmpty(defaultValue)
                : !getFieldView().getSelectedItem().equals(defaultValue)) {
            // This runs when the selection after the rebuild differs from the default, a blank
            // one included when there is a default. A blank selection with no default leaves the
            // model unchanged.
            applyValue(defaultValue);
        }

        getFieldView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setFocused(true);
                    getContainer().requestFocus();
                }
                // Always returns false, so the spinner still handles the touch. The release only
                // adds focus.
                return false;
            }
        });
    }

    @Override
    protected boolean isRequiredField() {
        // A null selected item counts as no value for the required check.
        return getFieldView().getSelectedItem() == null;
    }

    @Override
    public void setEnabledState(boolean enabled) {
        super.setEnabledState(enabled);

        // The selected view's enabled state is set after the base update, so the entry shown
        // matches the field.
        setSelectedViewEnabled(enabled);
    }

    @Override
    protected void refreshRequiredIndicator() {
    }

}
