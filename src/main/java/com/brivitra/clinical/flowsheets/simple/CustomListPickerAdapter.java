/*
 * Backs a picker over custom list items. Each row shows the item's icon and display text, plus a
 * checkbox that is visible only in multi-select mode. Selected positions are kept in a list;
 * toggleSelection edits that list and redraws, and getView highlights and checks the selected
 * rows.
 */
package com.brivitra.clinical.flowsheets.simple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;

import java.util.ArrayList;
import java.util.List;

public final class CustomListPickerAdapter extends BaseAdapter {
    private final Context context;
    private final List<CustomListItemEntity> items;
    private final boolean multiSelect;
    /**
     * Positions of selected items, in the order they were selected.
     */
    private ArrayList<Integer> selectedPositions;

    public CustomListPickerAdapter(Context context2, List<CustomListItemEntity> list, boolean z) {
        this.items = list;
        this.context = context2;
        this.multiSelect = z;
        this.selectedPositions = new ArrayList<>();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public final ArrayList<Integer> getSelectedPositions() {
        return this.selectedPositions;
    }

    public final boolean hasSelection() {
        return !this.selectedPositions.isEmpty();
    }

    /**
     * The argument, not the field, decides whether other selections are cleared: from [2],
     * toggling 5 with false gives [5], with true gives [2, 5], and toggling 2 again removes it.
     * Integer.valueOf makes remove work by value rather than by index.
     */
    public final void toggleSelection(int i, boolean multiSelect) {
        if (this.selectedPositions.contains(i)) {
            this.selectedPositions.remove(Integer.valueOf(i));
        } else {
            if (!multiSelect) {
                this.selectedPositions.clear();
            }
            this.selectedPositions.add(Integer.valueOf(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CustomListItemEntity customListItemEntity = this.items.get(i);
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(LayoutIds2.layout_flowsheets_picker_item, viewGroup, false);
        }
        int imageResource = FlowsheetImageResources.getImageResource(customListItemEntity.imageID);
        ((ImageView) view.findViewById(ViewIds.itemIcon)).setImageResource(imageResource);
        TextView textView = (TextView) view.findViewById(ViewIds.itemText);
        textView.setText(this.items.get(i).pickerDisplayName);
        CheckBox checkBox = (CheckBox) view.findViewById(ViewIds.itemCheckBox);
        // The field only controls checkbox visibility here.
        if (this.multiSelect) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Background and check state are set in both branches because rows are recycled and may
        // carry an earlier item's state.
        if (this.selectedPositions.contains(i)) {
            view.setBackgroundColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(this.context, ColorHighlightRes.selected));
            checkBox.setChecked(true);
        } else {
            view.setBackgroundColor(this.context.getResources().getColor(ColorRes.unselected));
            checkBox.setChecked(false);
        }
        return view;
    }
}
