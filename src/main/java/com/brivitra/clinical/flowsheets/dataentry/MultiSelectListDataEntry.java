/*
 * Provides a flowsheet row where the user picks several custom list items at once: a multi-choice
 * ListView in the editor frame lists every entry of customListItems, and each tap there rebuilds
 * gridItems from checkedItems so the grid in the row shows the current picks. inflateViews must
 * run before refreshRow, because it creates the lists, adapters and views that refreshRow fills.
 * refreshRow maps each display name to its list position, then splits the semicolon-joined
 * enteredValue to re-check known items and to add unknown ones to the grid as off-list entries.
 * getEnteredValue joins the grid back into the same semicolon form. abnormal is kept true while
 * any checked item is flagged abnormal.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Encapsulates a reusable chunk of reusable UI and logic to handle multiselect list data entry.
 *
 */
public class MultiSelectListDataEntry extends FlowsheetEntryRow {

    // Dynamic fields
    private ListView listView;
    /**
     * Backs gridView and reads gridItems, so any change to that list needs notifyDataSetChanged on
     * this adapter before the grid shows it.
     */
    private ArrayAdapter<CustomListItemEntity> gridAdapter;
    /**
     * Backs the picker listView over customListItems, so its positions match indexes into that
     * list.
     */
    private ArrayAdapter<CustomListItemEntity> listAdapter;
    /**
     * Entities the user has checked in the picker, in tap order; this list holds only entities
     * taken from the list adapter, never off-list values.
     */
    private ArrayList<CustomListItemEntity> checkedItems;

    // Dynamic fields
    private ArrayList<CustomListItemEntity> gridItems;
    /**
     * Maps a display name (rowDisplayName, or pickerDisplayName when that is empty) to its picker
     * position and is rebuilt on each refreshRow; when two items share a name, put keeps the later
     * position.
     */
    private HashMap<String, Integer> valueIndexMap;

    // Views
    private EmptyTouchGridView gridView;
    /**
     * Header whose background switches between resIdLowerA with the accent tint while the editor
     * is open and resIdLowerB with no tint after it shrinks.
     */
    private View headerView;
    /**
     * Significance indicator, shown by markSignificant and hidden by clearSignificance.
     */
    private View gridContainer;

    /**
     * Only forwards its arguments; views, lists and adapters stay null until inflateViews runs.
     */
    protected MultiSelectListDataEntry(EntryCallback host, RowEntity row, ItemEntity item,
                                           UnitFormat section, ItemEntity column, int containerHeight,
                                           DateFormatter dateFormatter, HaikuActivity context, boolean ignoreItemPropertyRules) {
        super(host, row, item, section, column, containerHeight, dateFormatter, context, ignoreItemPropertyRules);
    }

    /**
     * Recomputes abnormal from scratch after an item is unchecked: it returns true at the first
     * abnormal checked item and sets false when none is abnormal or checkedItems is empty.
     */
    private void updateAbnormalState() {
        for (CustomListItemEntity entity : checkedItems) {
            if (entity.abnormal) {
                abnormal = true;
                return;
            }
        }
        abnormal = false;
    }

    @Override
    public String getValueText() {
        // Maps the stored recordedValue through customListItems to display names, so it shows the
        // saved value rather than the current picks.
        return FlowsheetUtils.mapCustomListDisplayNames(recordedValue, customListItems);
    }

    @Override
    public View getEntryView(boolean intoEditor) { return gridView; }

    @Override
    public String getEnteredValue() {
        // Builds the value from gridItems, which also holds off-list entries, preferring
        // rowDisplayName over pickerDisplayName; for example, items A and B plus an off-list X
        // give "A;B;X", and an empty grid gives an empty string.
        if (!gridItems.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < gridItems.size(); i++) {
                CustomListItemEntity entity = gridItems.get(i);
                if (!TextUtils.isEmpty(entity.rowDisplayName)) {
                    sb.append(entity.rowDisplayName);
                } else {
                    sb.append(entity.pickerDisplayName);
                }
                // The separator goes only between items, so there is no trailing semicolon;
                // refreshRow splits exactly this format.
                if (i != gridItems.size() - 1) {
                    sb.append(';');
                }
            }
            return sb.toString();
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
    protected void shrinkContainer() {
        super.shrinkContainer();
        // The color filter is cleared before the background changes, which drops the accent tint
        // that resetContainerHeight applies.
        headerView.getBackground().clearColorFilter();
        headerView.setBackgroundResource(FlowsheetResourceIds2.resIdLowerB);
    }

    @Override
    protected void markSignificant() {
        super.markSignificant();
        gridContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshRow() {
        super.refreshRow();
        // Rebuilt from listAdapter on every refresh so the stored positions follow the current
        // custom list.
        valueIndexMap = new HashMap<>();
        for (int cntr = 0; cntr < listAdapter.getCount(); cntr++) {
            CustomListItemEntity entity  = listAdapter.getItem(cntr);
            String strValue = entity.rowDisplayName;
            if (TextUtils.isEmpty(strValue)) {
                strValue = entity.pickerDisplayName;
            }
            valueIndexMap.put(strValue, cntr);
        }

        // Values arrive joined by semicolons, as getEnteredValue writes them; for example, "A;Z"
        // where only A is in the list checks A's row and adds both A and an off-list Z to the
        // grid.
        checkedItems.clear();
        gridItems.clear();
        listView.clearChoices();
        if (!TextUtils.isEmpty(enteredValue)) {
            String[] selectedValues = enteredValue.split(";");
            for (String selectedValue : selectedValues) {
                // We need to add rows to the grid adapter
                Integer index = valueIndexMap.get(selectedValue);
                if (index != null) {
                    listView.setItemChecked(index, true);
                    CustomListItemEntity customListItemEntity = listAdapter.getItem(index);
                    if (customListItemEntity.abnormal) {
                        // This loop only raises abnormal; nothing in it sets it back to false.
                        abnormal = true;
                    }
                    checkedItems.add(customListItemEntity);
                    gridItems.add(customListItemEntity);
                } else {
                    // Create an "off list" entity.
                    CustomListItemEntity defaultListItem = new CustomListItemEntity();
                    defaultListItem.valueString = selectedValue;
                    defaultListItem.rootValue = selectedValue;
                    defaultListItem.rowDisplayName = selectedValue;
                    gridItems.add(defaultListItem);
                }
            }
        }
        gridAdapter.notifyDataSetChanged();
        gridView.requestFocus();
    }

    @Override
    protected boolean isAbnormalValue(String value) {
        // Returns true when any semicolon-separated part maps to an abnormal item, finding the
        // item through valueIndexMap and then customListItems; the loop continues after the first
        // hit.
        boolean pullOutAbnormalText = false;
        String[] selectedValues = value.split(";");
        for (String selectedValue : selectedValues) {
            Integer index = valueIndexMap == null ? null : valueIndexMap.get(selectedValue);
            if (index == null) {
                continue;
            }
            CustomListItemEntity entity = customListItems.get(index);
            if (entity.abnormal) {
                pullOutAbnormalText = true;
            }
        }
        return pullOutAbnormalText;
    }

    @Override
    protected void clearSignificance() {
        super.clearSignificance();
        // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
        // shift.
        gridContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void inflateViews(LayoutInflater inflater, FrameLayout container, FrameLayout editor) {
        super.inflateViews(inflater, container, editor);

        // New lists on each inflation; refreshRow and the picker's click handler both write into
        // them.
        checkedItems = new ArrayList<>();
        gridItems = new ArrayList<>();

        FrameLayout contentLayout = container.findViewById(ViewIds.entryContentFrame);
        inflater.inflate(LayoutIds2.multiSelectListEntry, contentLayout);

        headerView = contentLayout.findViewById(ViewIds.entryHeader);
        gridContainer = contentLayout.findViewById(ViewIds.significanceIndicator);

        gridView = contentLayout.findViewById(ViewIds.customListGrid);
        // On press, the scrolling parent is told not to take the gesture, so the grid can scroll
        // itself; on release the parent gets it back. Returning false lets the grid still handle
        // the event.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside a scrolling parent
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    gridView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    gridView.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // The row itself is the focus listener, so grid focus goes through its onFocusChange
        // handling.
        gridView.setOnFocusChangeListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Show the correct selected item in the ListView
                collapseEditor(gridView);
                // position indexes gridItems, the list that gridAdapter displays.
                final CustomListItemEntity gridItem = gridItems.get(position);
                // Scroll to the index in the list of item that the one selected within the grid view corresponds to.
                final int index = customListItems.indexOf(gridItem);
                if (index >= 0 && index < customListItems.size()) {
                    // Posted so the scroll runs after the current click handling has finished
                    // rather than inside it.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPosition(index);
                        }
                    });
                }
            }
        });

        gridView.setOnEmptySpaceClickListener(new EmptyTouchGridView.EmptySpaceClickListener() {
            @Override
            public void onEmptySpaceClick() {
                // Collapse the editor since the user clicked in empty space on the grid.
                collapseEditor(gridView);
            }
        });

        gridAdapter = new CustomListItemAdapter(context, gridItems);
        gridView.setAdapter(gridAdapter);

        // Size the editor to the container height.
        ViewGroup.LayoutParams params = editor.getLayoutParams();
        // The editor takes the full containerHeight that was passed to the constructor.
        params.height = containerHeight;
        listView = new ListView(context);
        listView.setScrollContainer(false);
        listAdapter = new ItemPickerAdapter(context, customListItems);
        listView.setAdapter(listAdapter);
        listView.setBackgroundColor(context.getResources().getColor(ColorHighlightRes.listBackground));
        // Multiple-choice mode keeps the checked rows marked in the list, while checkedItems holds
        // the matching entities.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomListItemEntity entity = ((CustomListItemEntity) parent.getItemAtPosition(position));
                // A tap toggles the item. A checked entity is removed and abnormal is recomputed,
                // because another checked item may still be abnormal. An unchecked entity is
                // appended and can only raise abnormal.
                if (checkedItems.contains(entity)) {
                    checkedItems.remove(entity);
                    view.setSelected(false);
                    listView.setItemChecked(position, false);
                    gridAdapter.notifyDataSetChanged();
                    updateAbnormalState();
                } else {
                    checkedItems.add(entity);
                    view.setSelected(true);
                    if (entity.abnormal) {
                        abnormal = true;
                    }
                }
                // The grid is replaced by checkedItems in tap order; for example, tapping C, then
                // A, then C again leaves only A in the grid.
                gridItems.clear();
                gridItems.addAll(checkedItems);
                gridAdapter.notifyDataSetChanged();
                // Posted so the selection runs after the adapter change, bringing the newest pick
                // into view.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setSelection(gridItems.size()-1); // scroll the last item into view
                    }
                });
                gridView.requestLayout();
            }
        });
        // The picker lives in the editor frame, not in the row's content frame.
        editor.addView(listView);
    }

    @Override
    public void showDefaultFocus() {
        gridView.requestFocus();
    }

    @Override
    public void collapseEditor(View focusedView) {
        super.collapseEditor(focusedView);
        // The keyboard field gets the soft keyboard and the untinted header. Any other view, such
        // as the grid, opens the picker editor and restores the tinted header through
        // resetContainerHeight.
        if (focusedView.getId() == ViewIds.keyboardEntryField) {
            showKeyboardFor(focusedView);
            headerView.getBackground().clearColorFilter();
            headerView.setBackgroundResource(FlowsheetResourceIds2.resIdLowerB);
        } else {
            setCollapsed(true);
            resetContainerHeight();
        }
    }

    @Override
    protected void resetContainerHeight() {
        super.resetContainerHeight();
        // Moves focus to the grid and paints the header with resIdLowerA tinted by the accent
        // color; shrinkContainer and the keyboard branch of collapseEditor undo this look.
        gridView.requestFocus();
        headerView.setBackgroundResource(FlowsheetResourceIds2.resIdLowerA);
        headerView.getBackground().setColorFilter(ColorUtils.resolveColor(context, ColorRes.accentColor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected boolean validateRange() {
        // Returns false for every entry of this type.
        return false;
    }

    @Override
    public boolean isLayoutSuppressed() { return true; }
}
