/*
 * A list adapter that shows Record objects as a primary line and an optional secondary line, for
 * both the main list and the dropdown rows. bindView fills one inflated or recycled row from the
 * record at a given position. getView then hides a divider, while getDropDownView gives the
 * content equal padding. Both paths use the same item layout, which must contain
 * android.R.id.text1 and text2 as well as the divider and content ids.
 */
package com.brivitra.clinical.controls;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitra.core.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private final List<Record> records;
    private final int itemLayoutResId;

    // region Lifecycle
    public RecordAdapter(List<Record> values) {
        this(LayoutIds.recordItem, values);
    }

    public RecordAdapter(int dropdownItem, List<Record> values) {
        itemLayoutResId = dropdownItem;

        // A null list becomes an empty one, so getCount returns 0. A non-null list is stored as
        // given rather than copied, so later changes to it show up here.
        if (values == null) {
            values = new ArrayList<Record>();
        }

        this.records = values;
    }
    // endregion

    // region List build
    private View bindView(int position, View convertView, ViewGroup parent, int resId) {

        // Reuses the recycled row when one is passed in; otherwise it inflates a new row without
        // attaching it to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        }

        TextView primaryText = (TextView) convertView.findViewById(android.R.id.text1);
        primaryText.setText(this.getItem(position).getDisplayName());

        // A null or empty subtitle hides text2 with GONE, so a recycled row never keeps a previous
        // record's subtitle visible.
        if (!TextUtils.isEmpty(this.getItem(position).getSubtitle())) {
            TextView secondaryText = (TextView) convertView.findViewById(android.R.id.text2);
            secondaryText.setText(this.getItem(position).getSubtitle());
            convertView.findViewById(android.R.id.text2).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(android.R.id.text2).setVisibility(View.GONE);
        }

        return convertView;
    }
    // endregion

    // region Abstracts
    @Override
    public Record getItem(int i) {
        return this.records.get(i);
    }

    /**
     * The record ID must parse as a long: for example, "1042" gives 1042, while a non-numeric ID
     * makes Long.parseLong throw NumberFormatException.
     */
    @Override
    public long getItemId(int i) {
        // force string to integer
        return Long.parseLong(this.getItem(i).getRecordID());
    }

    @Override
    public int getCount() {
        return records.size();
    }
    // endregion

    // region Overrides
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v;

        v = this.bindView(i, view, viewGroup, this.itemLayoutResId);

        // hide unneeded divider
        v.findViewById(ResourceIds.textDivider).setVisibility(View.GONE);

        return v;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {

        View v;

        v = this.bindView(i, view, viewGroup, this.itemLayoutResId);

        // apply equal padding around contents
        int padding = (int) Math.floor(v.getContext().getResources().getDimension(IdResources.dropdownPadding));
        // The padding is floored to whole pixels and applied on all four sides of the content
        // view, not the row root.
        v.findViewById(ResourceIds.content).setPadding(padding, padding, padding, padding);

        return v;
    }
    // endregion
}
