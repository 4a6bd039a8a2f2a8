/*
 * A spinner's choices of categories, by title. With a zero state, one more row after the last
 * choice shows the prompt; it is a category with no value, which the screen takes as nothing
 * chosen. Disabled choices show but cannot be picked; a required choice is marked with an
 * asterisk in the closed spinner.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivitra.core.GenericCategory;

import java.util.ArrayList;
import java.util.List;

public class CategorySpinnerAdapter extends ArrayAdapter<GenericCategory> {
    private final boolean enabled;
    private boolean required;

    public CategorySpinnerAdapter(Context context, List<GenericCategory> contents, boolean isEnabled, String zeroStateText, boolean isZeroStateEnabled) {
        super(context, android.R.layout.simple_spinner_item, withZeroState(contents, zeroStateText, isZeroStateEnabled));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.enabled = isEnabled;
    }

    private static List<GenericCategory> withZeroState(List<GenericCategory> contents, String zeroStateText, boolean isZeroStateEnabled) {
        List<GenericCategory> rows = new ArrayList<>(contents);
        if (isZeroStateEnabled) {
            rows.add(new GenericCategory("", zeroStateText, zeroStateText));
        }
        return rows;
    }

    public void setRequired(boolean required) {
        this.required = required;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        GenericCategory item = getItem(position);
        view.setText(required ? item.getTitle() + " *" : item.getTitle());
        view.setEnabled(enabled);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        view.setEnabled(enabled);
        return view;
    }
}
