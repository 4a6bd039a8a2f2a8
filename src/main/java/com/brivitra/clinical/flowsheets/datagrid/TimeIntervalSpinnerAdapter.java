/*
 * Supplies TimeIntervalEntity items to a spinner and shows each item's displayName in a text view
 * whose color follows a ColorStateList. create and createDropDown differ only in how the closed
 * spinner view is built. Drop-down rows always come from bindView with the platform drop-down
 * layout. The closed view uses bindView with simple_list_item_1, or, in drop-down mode, the stock
 * ArrayAdapter view built from timeIntervalSpinnerItem.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;

import java.util.List;

import app.core.graphics.ColorUtils;

/**
 * Provides an adapter with support for more complex text colors in spinner drop downs than
 * String selectors otherwise provide.
 */
class TimeIntervalSpinnerAdapter extends ArrayAdapter<TimeIntervalEntity>
{
    private final ColorStateList textColors;
    private final boolean dropDownMode;

    private TimeIntervalSpinnerAdapter(Context context, List<TimeIntervalEntity> intervals, boolean inDropDown)
    {
        super(context, LayoutIds2.timeIntervalSpinnerItem, android.R.id.text1, intervals);
        // The checked state maps to spinnerCheckedText, and the empty state set, which matches any
        // state, maps to black. ColorStateList takes the first matching entry, so the catch-all
        // must stay last.
        int[][] stateSet = new int[][] {
                new int[] { android.R.attr.state_checked },
                new int[0] };
        int[] colors = new int[] {
                ColorUtils.getColor(context, ColorRes.spinnerCheckedText),
                Color.BLACK };
        textColors = new ColorStateList(stateSet, colors);

        dropDownMode = inDropDown;
    }

    static TimeIntervalSpinnerAdapter create(Context context, List<TimeIntervalEntity> options)
    {
        return new TimeIntervalSpinnerAdapter(context, options, false);
    }

    static TimeIntervalSpinnerAdapter createDropDown(Context context, List<TimeIntervalEntity> options)
    {
        return new TimeIntervalSpinnerAdapter(context, options, true);
    }

    /**
     * Inflates defaultLayout only when there is no view to reuse. A null item leaves any text from
     * the recycled view in place.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int defaultLayout)
    {
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(defaultLayout, parent, false);
        }

        TextView textView = convertView.findViewById(android.R.id.text1);

        textView.setTextColor(textColors);

        TimeIntervalEntity interval = getItem(position);
        if(interval != null)
        {
            textView.setText(interval.displayName);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(dropDownMode)
        {
            // The ArrayAdapter default fills text1 with the item's toString() rather than
            // displayName, and it does not apply textColors.
            return super.getView(position, convertView, parent);
        }

        return bindView(position, convertView, parent, android.R.layout.simple_list_item_1);
    }
}
