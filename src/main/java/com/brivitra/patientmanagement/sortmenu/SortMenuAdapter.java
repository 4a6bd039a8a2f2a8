/*
 * Shows the sort popup's rows: headers as plain titles, the other rows with a check mark for the
 * one in effect. Headers cannot be tapped.
 */
package com.brivitra.patientmanagement.sortmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapts the sort popup's items to a list view with two row types. Headers inflate the platform's
 * preference category layout and are disabled. Every other row inflates a checked list item whose
 * check mark mirrors the item's checked state.
 */
public class SortMenuAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SELECTABLE = 1;

    private final Context context;
    private final List<SortMenuItem> items;

    public SortMenuAdapter(Context context, List<SortMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SortMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The two types match TYPE_HEADER and TYPE_SELECTABLE, so a recycled view handed to
        // getView is of the item's own row type and the casts below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? TYPE_HEADER : TYPE_SELECTABLE;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled, so the list treats section titles as not clickable.
        return !getItem(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortMenuItem item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (item.isHeader()) {
            TextView header = convertView != null ? (TextView) convertView
                    : (TextView) inflater.inflate(android.R.layout.preference_category, parent, false);
            header.setText(item.getTitle());
            return header;
        }
        CheckedTextView row = convertView != null ? (CheckedTextView) convertView
                : (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_checked, parent, false);
        row.setText(item.getTitle());
        // Every non-header item must be a SortMenuSelectable, or this cast throws.
        row.setChecked(((SortMenuSelectable) item).isChecked());
        return row;
    }
}
