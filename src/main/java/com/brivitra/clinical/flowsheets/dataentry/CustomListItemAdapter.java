/*
 * Renders custom list items as single text views. Abnormal items get a tinted background and white
 * text, and normal items a plain background and black text. Each row shows rowDisplayName when it
 * is present, otherwise pickerDisplayName, plus a tooltip with the same text.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;

import java.util.List;

public class CustomListItemAdapter extends ArrayAdapter<CustomListItemEntity> {

    public CustomListItemAdapter(Context context, List<CustomListItemEntity> items) {
        // Resource id 0 is passed because getView inflates customListItem itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView;
        // Recycled views are reused as they are, so both styling branches below set background and
        // text color to overwrite the previous item's look.
        if (convertView == null) {
            textView = (TextView) LayoutInflater.from(getContext()).inflate(LayoutIds2.customListItem, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        CustomListItemEntity item = getItem(position);

        if (item.abnormal) {
            textView.setBackgroundResource(FlowsheetResourceIds2.resIdLowerO);
            // SRC_ATOP recolors only the background's drawn pixels and keeps its shape.
            textView.getBackground().setColorFilter(new PorterDuffColorFilter(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(),
                            ColorRes.abnormal),
                            PorterDuff.Mode.SRC_ATOP));
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackgroundResource(FlowsheetResourceIds2.resIdLowerS);
            textView.setTextColor(Color.BLACK);
        }

        if (!TextUtils.isEmpty(item.rowDisplayName)) {
            textView.setText(item.rowDisplayName);
        } else {
            textView.setText(item.pickerDisplayName);
        }
        // The tooltip is set after the text, so it matches whichever name was chosen.
        RoverToolTipViewGroup.setToolTip(textView, textView.getText());

        return textView;
    }
}
