/*
 * Binds a blood type choice to a spinner, keeping the field model's blood type in step with the
 * selection and switching the list between the Codabar and ISBT sets. bindBloodType stores the
 * items and any preselected value before the base bind, and bindFieldContent installs the adapter,
 * the selection and the listeners. User selections and loadValue both pass through applyBloodType.
 * It tells the value listener when the chosen type differs from the model's, and calls onClear
 * when the model is editable and in the EnabledLock state. The background view is swapped between
 * the highlighted and default drawables.
 */
package com.brivitra.clinical.adi.view;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import app.barcode.scan.DrawableIds;
import app.barcode.scan.ScanView;
import app.barcode.scan.ViewIds;
import app.donation.model.BloodType;
import app.donation.model.BloodTypeData;
import app.donation.model.FieldModel;
import app.donation.model.FieldType;
import app.donation.model.FieldVisibility;
import app.donation.model.LockState;

import java.util.ArrayList;

public class BloodTypeField extends SpinnerField {

    /**
     * The current item list. It also marks which set is active, because onIsbtToggled checks it
     * for IsbtA.
     */
    private ArrayList<BloodTypeData> bloodTypeItems;
    /**
     * The value to preselect. It is captured in bindBloodType and applied in bindFieldContent, and
     * stays null when the model had no blood type at bind time.
     */
    private BloodTypeData selectedBloodType;
    private final View backgroundView;

    public BloodTypeField(BpamLayout layout, View container) {
        super(layout, container);

        backgroundView = container.findViewById(ViewIds.field_background);
    }

    private void applyBloodType(BloodType bloodType) {
        // onFailure is called on the value listener only when the new value differs from the
        // model's, as decided by isBloodTypeChanged.
        if (isBloodTypeChanged(bloodType != null ? bloodType.getBloodTypeData() : null)) {
            getValueListener().onFailure(bloodType);
        }

        // This check is independent of any change: an editable field in the EnabledLock state
        // always gets onClear.
        if (getFieldModel().isEditable() && getFieldModel().getLockState() == LockState.EnabledLock) {
            getValueListener().onClear();
        }
    }

    private boolean isBloodTypeChanged(BloodTypeData bloodType) {
        // Two nulls count as unchanged, null against non-null counts as changed, and two values
        // are compared by their BloodTypeData. For example, a model holding A with a new A gives
        // false, while a model holding A with a new null gives true.
        if (bloodType == null && getFieldModel().getBloodType() == null) {
            return false;
        }

        if (bloodType != null && getFieldModel().getBloodType() != null) {
            return !bloodType.equals(getFieldModel().getBloodType().getBloodTypeData());
        }

        return true;
    }

    private void setBloodTypeItems(ArrayList<BloodTypeData> items) {
        bloodTypeItems = items;

        BloodType bloodType = getFieldModel().getBloodType();

        // A new adapter is built for each set. Whether the blank row counts as required comes from
        // the model's visibility.
        getFieldView().setAdapter(new BloodTypeAdapter(getFieldView().getContext(), items,
                getFieldModel().getVisibility() == FieldVisibility.Required));

        // The model's value is reselected in the new list. With no value, the new adapter's
        // default selection stays.
        if (bloodType != null) {
            getFieldView().setSelection(bloodType.getBloodTypeData());
        }
    }

    private void applyBloodTypeValue(BloodType bloodType) {
        // The listener callbacks run against the old model value before the model is updated, so
        // the change check compares the old value with the new one.
        applyBloodType(bloodType);

        super.applySelection(bloodType != null ? bloodType.getBloodTypeData() : null);
        getFieldModel().setBloodType(bloodType);
    }

    @Override
    protected void applyHighlightedBackground() {
        backgroundView.setBackgroundResource(DrawableIds.field_background_highlighted);
    }

    @Override
    protected void applyDefaultBackground() {
        backgroundView.setBackgroundResource(DrawableIds.field_background_default);
    }

    @Override
    public void loadValue() {
        applyBloodTypeValue(getFieldModel().getBloodType());
    }

    @Override
    protected void setSelectedViewEnabled(boolean enabled) {
        if (getFieldView() != null && getFieldView().getSelectedItem() != null && getFieldView().getSelectedView() != null) {
            getFieldView().getSelectedView().findViewById(ViewIds.blood_type_title).setEnabled(enabled);
            getFieldView().getSelectedView().findViewById(ViewIds.blood_type_subtitle).setEnabled(enabled);
        }
    }

    @Override
    public void onBind() {
        // A reset selects the spinner's blank entry rather than removing any items.
        getFieldView().selectBlank();
    }

    public void bindBloodType(FieldModel model, ArrayList<BloodTypeData> items, ScanView listener) {
        bloodTypeItems = items;

        if (bloodTypeItems == null) {
            bloodTypeItems = new ArrayList<>();
        }

        if (model.getBloodType() != null) {
            selectedBloodType = model.getBloodType().getBloodTypeData();
        } else {
            selectedBloodType = null;
        }

        super.bind(FieldType.BloodType, model, listener);
    }

    public void onIsbtToggled(boolean isIsbt) {
        // Acts only when the requested set differs from the loaded one. The presence of IsbtA
        // marks the ISBT set, so repeated calls with the same flag do nothing.
        if (bloodTypeItems.contains(BloodTypeData.IsbtA) != isIsbt) {
            // Replace the selected blood type with its Codabar equivalent, or clear it if there is none.
            if (getFieldView().getSelectedItem() != null && !TextUtils.isEmpty(getFieldModel().getSelectedValue())
                    && ((BloodTypeData) getFieldView().getSelectedItem()).getBloodType().equals(getFieldModel().getBloodType())) {
                BloodType equivalentType =
                        BloodType.getEquivalentCodabarBloodType(getFieldModel().getBloodType());
                // When there is no equivalent, the whole model is cleared rather than left holding
                // a type that is missing from the new set.
                if (equivalentType != null) {
                    getFieldModel().setBloodType(equivalentType);
                    getFieldModel().setSelectedValue(BloodType.convertToInternalBloodType(equivalentType));
                } else {
                    getFieldModel().clear();
                }
            }
            // The list is swapped after the model update, so setBloodTypeItems reselects the
            // converted value, or nothing if the model was cleared. When the selection did not
            // match the model, only the list changes.
            setBloodTypeItems(!isIsbt ? BloodTypeData.getCodabarBloodTypeDatas() : BloodTypeData.getIsbtBloodTypeDatas());
        }
    }

    @Override
    protected void bindFieldContent() {
        getFieldView().setAdapter(new BloodTypeAdapter(getFieldView().getContext(), bloodTypeItems,
                getDisplayType() == FieldVisibility.Required));

        getFieldView().setSelection(selectedBloodType);

        getFieldView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read from the adapter by position, and a null item is passed on as a
                // null blood type.
                BloodTypeData next = (BloodTypeData) getFieldView().getAdapter().getItem(i);
                applyBloodType(next != null ? next.getBloodType() : null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        getFieldView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches that the parent claims are consumed. Otherwise a release focuses the
                // field, and returning false lets the spinner handle the touch itself.
                if (!forwardTouchToParent(motionEvent)) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        setFocused(true);
                        getContainer().requestFocus();
                    }
                    return false;
                }

                return true;
            }
        });
    }

    @Override
    protected boolean isRequiredField() {
        // The field counts as missing a value while the blank entry is selected.
        return getFieldView().isBlankSelected();
    }

    @Override
    protected void refreshTitle() {
    }

    @Override
    protected boolean isIconTinted() {
        return true;
    }

    @Override
    protected void refreshRequiredIndicator() {
    }
}
