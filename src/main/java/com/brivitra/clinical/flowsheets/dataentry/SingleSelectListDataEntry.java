/*
 * Provides a flowsheet row where the user picks one custom list item: a read-only text field in
 * the row shows the pick, and a single-choice ListView in the editor frame lists customListItems.
 * inflateViews must run first, because it builds the field and picker that refreshRow then fills
 * from enteredValue, checking the matching row or showing the text as given when no item matches.
 * Tapping the chosen item again clears it, and tapping another moves the check. Each change
 * updates selectedValue, abnormal, and the field's text color and icon tint. getEnteredValue
 * returns selectedValue, or an empty string when nothing is picked.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import app.core.graphics.ColorUtils;

import java.util.HashMap;

/**
 * Encapsulates a reusable chunk of reusable UI and logic to handle single select list data entry.
 *
 */
public class SingleSelectListDataEntry extends FlowsheetEntryRow {

    // Dynamic fields
    private String selectedValue;
    /**
     * Picker in the editor frame; its positions match customListItems because its adapter wraps
     * that list.
     */
    private ListView listView;
    private ArrayAdapter<CustomListItemEntity> listAdapter;

    // Dynamic fields
    private HashMap<String, Integer> valueIndexMap;

    // Views
    private EditText textField;
    /**
     * Significance indicator, toggled by markSignificant and clearSignificance.
     */
    private View hiddenContainer;

    public SingleSelectListDataEntry(EntryCallback host, RowEntity row, ItemEntity item,
                                            UnitFormat section, ItemEntity column, int containerHeight,
                                            DateFormatter dateFormatter, HaikuActivity context, boolean ignoreItemPropertyRules) {
        super(host, row, item, section, column, containerHeight, dateFormatter, context, ignoreItemPropertyRules);
    }

    @Override
    public String getValueText() { return recordedValue; }

    @Override
    public View getEntryView(boolean intoEditor) { return textField; }

    @Override
    public String getEnteredValue() {
        // A null or empty pick both give an empty string.
        if (!TextUtils.isEmpty(selectedValue)) {
            return selectedValue;
        } else {
            return "";
        }
    }

    @Override
    public ValueType getValueType() { return ValueType.CustomList; }

    @Override
    public void expand() {
        super.expand();
        shrinkContainer();
        updateRowInfoText();
    }

    @Override
    protected void markSignificant() {
        super.markSignificant();
        hiddenContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshRow() {
        super.refreshRow();
        // Rebuilt from the adapter on each refresh; names use rowDisplayName, or pickerDisplayName
        // when that is empty, and a repeated name keeps the later position.
        valueIndexMap = new HashMap<>();

        for (int cntr = 0; cntr < listAdapter.getCount(); cntr++) {
            CustomListItemEntity entity  = listAdapter.getItem(cntr);
            String strValue = entity.rowDisplayName;
            if (TextUtils.isEmpty(strValue)) {
                strValue = entity.pickerDisplayName;
            }
            valueIndexMap.put(strValue, cntr);
        }
        // An empty enteredValue leaves selectedValue and the field as they were.
        if (!TextUtils.isEmpty(enteredValue)) {
            // A known name checks its row and takes that item's abnormal flag; an unknown name is
            // shown as given and leaves abnormal untouched.
            Integer index = valueIndexMap.get(enteredValue);
            if (index != null) {
                listView.setItemChecked(index, true);
                CustomListItemEntity customListItemEntity = listAdapter.getItem(index);
                abnormal = customListItemEntity.abnormal;
                selectedValue = customListItemEntity.rowDisplayName;
                if (TextUtils.isEmpty(selectedValue)) {
                    selectedValue = customListItemEntity.pickerDisplayName;
                }
                textField.setText(selectedValue);
            } else {
                selectedValue = enteredValue;
                textField.setText(selectedValue);
            }
        }
        // Colors the field from abnormal, whichever branch ran above.
        if (abnormal) {
            applyErrorTint(textField);
        } else {
            clearErrorTint(textField);
        }
        textField.requestFocus();
    }

    @Override
    protected boolean isAbnormalValue(String value) {
        // Finds the position of the name through valueIndexMap and reads the abnormal flag from
        // customListItems at that position.
        Integer index = valueIndexMap == null ? null : valueIndexMap.get(value);
        if (index == null) {
            return false;
        }
        CustomListItemEntity entity = customListItems.get(index);
        return entity.abnormal;
    }

    @Override
    protected void clearSignificance() {
        super.clearSignificance();
        hiddenContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void inflateViews(LayoutInflater inflater, FrameLayout container, FrameLayout editor) {
        super.inflateViews(inflater, container, editor);

        // Starts as empty so the click handler's equals call always has a string to compare.
        this.selectedValue = "";
        FrameLayout contentLayout = container.findViewById(ViewIds.entryContentFrame);
        inflater.inflate(LayoutIds2.singleSelectListEntry, contentLayout);
        hiddenContainer = contentLayout.findViewById(ViewIds.significanceIndicator);
        textField = contentLayout.findViewById(ViewIds.customListText);
        // TYPE_NULL keeps the soft keyboard away; the field only displays the pick and takes
        // focus, which opens the picker through onFocusChange.
        textField.setInputType(InputType.TYPE_NULL);
        textField.setOnFocusChangeListener(this);
        textField.setSingleLine(false);
        // Shows at most two lines, with a scrollbar that stays visible for longer names.
        textField.setMaxLines(2);
        textField.setScrollbarFadingEnabled(false);

        // Size the editor to the container height.
        ViewGroup.LayoutParams params = editor.getLayoutParams();
        params.height = containerHeight;
        listView = new ListView(context);
        listView.setScrollContainer(false);
        listAdapter = new ItemPickerAdapter(context, customListItems);
        listView.setAdapter(listAdapter);
        listView.setBackgroundColor(context.getResources().getColor(ColorHighlightRes.listBackground));
        // Single-choice mode shows one checked row, but the handler still unchecks the old row
        // itself through valueIndexMap.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomListItemEntity entity = ((CustomListItemEntity) parent.getItemAtPosition(position));
                String strValue = entity.rowDisplayName;
                if (TextUtils.isEmpty(strValue)) {
                    strValue = entity.pickerDisplayName;
                }
                // For example, with A selected, tapping A clears the pick and sets abnormal false;
                // tapping B instead unchecks A's row, selects B and takes B's abnormal flag.
                if (selectedValue.equals(strValue)) {
                    // Tapping the selected item again clears the selection.
                    selectedValue = "";
                    view.setSelected(false);
                    listView.setItemChecked(position, false);
                    abnormal = false;
                } else {
                    // Only a non-empty pick with a known position is unchecked; an off-list value
                    // set by refreshRow has no row to uncheck.
                    if (valueIndexMap.containsKey(selectedValue) && !TextUtils.isEmpty(selectedValue)) {
                        int index = valueIndexMap.get(selectedValue);
                        listView.setItemChecked(index, false);
                    }
                    selectedValue = strValue;
                    view.setSelected(true);
                    abnormal = entity.abnormal;
                }
                textField.setText(selectedValue);

                if (abnormal) {
                    applyErrorTint(textField);
                } else {
                    clearErrorTint(textField);
                }
                // With accessibility on, a non-empty pick calls host.onEntryCancelled right away;
                // clearing the pick does not.
                if (!TextUtils.isEmpty(selectedValue) && isAccessibilityEnabled()) {
                    host.onEntryCancelled();
                }
            }
        });
        editor.addView(listView);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // Focus on the text field opens the picker through the non-keyboard branch of
        // collapseEditor.
        if (v.getId() == ViewIds.customListText && hasFocus) {
            collapseEditor(v);
        }
    }

    @Override
    public void showDefaultFocus() {
        textField.requestFocus();
    }

    @Override
    public void collapseEditor(View focusedView) {
        super.collapseEditor(focusedView);
        // The keyboard field shows the keyboard; every other view opens the picker editor and
        // resets the container height.
        if (focusedView.getId() == ViewIds.keyboardEntryField) {
            showKeyboardFor(focusedView);
        } else {
            setCollapsed(true);
            resetContainerHeight();
        }
    }

    /**
     * Colors the text with abnormalColor and places the resIdLowerM drawable, tinted the same
     * color, at the start of the field; if the drawable is null, the field has no start drawable.
     */
    private void applyErrorTint(EditText textField) {
        int errorColor = ColorUtils.resolveColor(context, ColorRes.abnormalColor);
        textField.setTextColor(errorColor);
        Drawable drawable = context.getResources().getDrawable(FlowsheetResourceIds2.resIdLowerM);
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(errorColor,  PorterDuff.Mode.SRC_ATOP));
        }
        textField.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void clearErrorTint(EditText textField) {
        // Resets the text to the platform's primary light text color and removes all compound
        // drawables.
        textField.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
        textField.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    }

    @Override
    protected boolean validateRange() {
        // No range entered value to validate.
        return false;
    }

    @Override
    public boolean isLayoutSuppressed() { return true; }

}
