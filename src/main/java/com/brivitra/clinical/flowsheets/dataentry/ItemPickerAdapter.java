/*
 * Renders picker rows with a label and an abnormal-value icon, using a view holder so recycled
 * rows skip view lookups. Newly inflated rows get a background that shows a highlight color when
 * activated and white otherwise, which makes the checked row of a single-choice list stand out.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;

import java.util.List;

public class ItemPickerAdapter extends ArrayAdapter<CustomListItemEntity> {
    public ItemPickerAdapter(Context context, List<CustomListItemEntity> items) {
        super(context, LayoutIds2.itemPickerRow, items);
    }

    /**
     * Holds the child views of a picker row.
     */
    static class ViewHolder {
        TextView label;
        ImageView icon;
    }

    private void applyStateBackground(View row) {
        StateListDrawable backgroundDrawable = new StateListDrawable();
        int activatedColor = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), ColorRes.activatedHighlight);
        // A StateListDrawable uses the first state that matches. The activated entry must
        // therefore come before the empty state set, which matches any state.
        backgroundDrawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(activatedColor));
        backgroundDrawable.addState(new int[]{}, new ColorDrawable(Color.WHITE));
        row.setBackground(backgroundDrawable);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Create a new view if necessary.
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(LayoutIds2.itemPickerRow, parent, false);
            // Backgrounds are built only for newly inflated rows; recycled rows keep the one they
            // already have.
            applyStateBackground(view);

            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(ViewIds.itemPickerIcon);
            holder.label = (TextView) view.findViewById(ViewIds.itemPickerLabel);
            // The holder is stored in the tag so recycled views can be rebound without lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        CustomListItemEntity item = getItem(position);
        holder.label.setText(item.pickerDisplayName);
        // Both branches set visibility because a recycled row carries the previous item's icon
        // state.
        if (item.abnormal) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so labels stay aligned across rows.
            holder.icon.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
