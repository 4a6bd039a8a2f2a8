/*
 * Entry row for category values. The user picks one item from a single-choice list, and the chosen
 * item's display name fills a read-only text field. selectedItem is the state shared by the click
 * listener, refreshRow and getEnteredValue: the stored value is the item's rootValue, while the
 * field shows its pickerDisplayName. inflateViews must run before refreshRow or the significance
 * hooks, because it assigns the views they use. Focusing the text field collapses the editor, and
 * significance controls whether the list container is shown.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

public class CategoryDataEntry extends FlowsheetEntryRow {
    private EditText valueEdit;
    private ListView listView;
    private View listContainer;
    private ArrayAdapter<CustomListItemEntity> adapter;
    /**
     * The currently chosen item, or null. It alone decides what getEnteredValue returns.
     */
    private CustomListItemEntity selectedItem;

    public CategoryDataEntry(EntryCallback hostCallback, RowEntity row, ItemEntity reference, UnitFormat unitFormat, ItemEntity warning, 
               int position, DateFormatter formatter, HaikuActivity context, boolean secured) {
        super(hostCallback, row, reference, unitFormat, warning, position, formatter,
                context, secured);
    }
    
    // -- Utilities -----------------------------------------------------------------------------

    /**
     * Creates a listener for the list item selection event which sets the value of the listed items and the text
     * box to the same value.
     * @return the item selection listener
     */
    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomListItemEntity item = (CustomListItemEntity) parent.getItemAtPosition(position);
                // Tapping the already-selected item toggles it off, clearing the selection, the
                // text and the checked state.
                if (item.equals(selectedItem)) {
                    // Deselect and clear text.
                    selectedItem = null;
                    valueEdit.setText("");
                    listView.setItemChecked(position, false);
                    view.setSelected(false);
                } else {
                    selectedItem = item;
                    valueEdit.setText(item.pickerDisplayName);
                    view.setSelected(true);

                    // With accessibility on, a new selection also calls host.onEntryCancelled
                    // after the value is set.
                    if (isAccessibilityEnabled()) {
                        host.onEntryCancelled();
                    }
                }
            }
        };
    }

    @Override
    public String getValueText() {
        String value = null;
        // Returns null for an empty recorded value, and otherwise only the middle line extracted
        // from it.
        if (!TextUtils.isEmpty(recordedValue)) {
            value = FlowsheetUtils.extractMiddleLine(recordedValue);
        }
        return value;
    }

    @Override
    public View getEntryView(boolean holistic) {
        // The same edit field is returned whether or not holistic is set.
        return valueEdit;
    }
    
    @Override
    public String getEnteredValue() {
        // Get the root value for storage
        if (selectedItem != null) {
            // The root value is what gets stored, not the display name shown in the field.
            return this.selectedItem.rootValue;
        } else {
            return "";
        }
    }

    @Override
    public ValueType getValueType() {
        return ValueType.Category;
    }

    @Override
    public void expand() {
        super.expand();

        // After the base expands the row, the container is shrunk and the soft keyboard is hidden.
        shrinkContainer();
        hideSoftInput();
    }

    @Override
    protected void markSignificant() {
        super.markSignificant();
        // Becoming significant always reveals the list container.
        this.listContainer.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void refreshRow() {
        super.refreshRow();

        // Select the list item that is associated with the entered value
        if (!TextHelper.isEmptyText(this.enteredValue)) {
            // The break means the first item whose rootValue matches wins. If nothing matches,
            // selectedItem and the text keep their earlier state.
            for (CustomListItemEntity item : this.customListItems) {
                if (item.rootValue.equals(this.enteredValue)) {
                    // Set the text value
                    this.selectedItem = item;
                    this.valueEdit.setText(item.pickerDisplayName);
                    // The position comes from the same adapter that backs the list, so the scroll
                    // position and checked state line up with the item.
                    int position = this.adapter.getPosition(item);
                    this.listView.setSelection(position);
                    this.listView.setItemChecked(position, true);
                    
                    break;
                }
            }
        }
        
        // Restores the list's visibility on refresh for rows already marked significant.
        if (this.significant) {
            this.listContainer.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void clearSignificance() {
        super.clearSignificance();
        // INVISIBLE hides the list container but keeps its layout space.
        this.listContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean validateRange() {
        // Skip range validation for category types
        return false;
    }

    @Override
    protected boolean isAbnormalValue(String value) {
        // Category values are never flagged abnormal here, whatever the value.
        return false;
    }
    
    @Override
    public boolean isLayoutSuppressed() {
        return true;
    }

    // -- FlowsheetEntryRow override ------------------------------------------------------------

    @Override
    public void inflateViews(LayoutInflater inflater, FrameLayout entryRow,
            FrameLayout listContainer) {
        super.inflateViews(inflater, entryRow, listContainer);
        FrameLayout contentContainer = (FrameLayout) entryRow.findViewById(ViewIds.entryContent);
        inflater.inflate(LayoutIds2.categoryEntry, contentContainer);

        this.listContainer = (View) contentContainer.findViewById(ViewIds.categoryListContainer);
        this.valueEdit = (EditText) contentContainer.findViewById(ViewIds.categoryValueEdit);
        // With TYPE_NULL the field takes no typed input; it only shows the chosen item's name, in
        // up to two lines.
        this.valueEdit.setInputType(InputType.TYPE_NULL);
        this.valueEdit.setSingleLine(false);
        this.valueEdit.setMaxLines(2);
        this.valueEdit.setScrollbarFadingEnabled(false);
        this.valueEdit.setOnFocusChangeListener(this);

        // From here on, unqualified listContainer is the method parameter, which shadows the field
        // assigned above, so the list view is added to the parameter.
        listContainer.setBackgroundColor(context.getResources().getColor(ColorHighlightRes.listBackground));
        // A height of 0 makes the container start collapsed.
        listContainer.getLayoutParams().height = 0;

        // Create a list view and render the list items using a custom adapter
        listView = new ListView(context);
        listView.setScrollContainer(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The adapter wraps customListItems, so refreshRow's adapter.getPosition finds those same
        // items.
        adapter = new ItemPickerAdapter(context, customListItems);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(createItemClickListener());

        listContainer.addView(listView);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        super.onFocusChange(view, hasFocus);

        // Only the category edit field triggers collapsing; other views just get the base
        // handling.
        if (view.getId() == ViewIds.categoryValueEdit) {
            // Collapse the editor panel if the edit text gets focus
            if (hasFocus) {
                // The edit field's id is not keyboardEditor, so collapseEditor takes its
                // collapse-and-reset branch.
                collapseEditor(view);
            }
        }
    }

    @Override
    public void showDefaultFocus() {
        this.valueEdit.requestFocus();
    }

    @Override
    public void collapseEditor(View openEditorIdentifier) {
        super.collapseEditor(openEditorIdentifier);

        // Only the keyboard editor keeps the keyboard open. Any other identifier marks the row
        // collapsed and resets the container height.
        if (openEditorIdentifier.getId() == ViewIds.keyboardEditor) {
            showKeyboardFor(openEditorIdentifier);
        } else {
            setCollapsed(true);
            this.resetContainerHeight();
        }
    }
}
