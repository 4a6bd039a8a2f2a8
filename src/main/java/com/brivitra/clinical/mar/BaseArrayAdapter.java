/*
 * Shared base for list adapters whose rows all use one fixed item layout. It keeps the
 * DateFormatter that subclasses reach through getHost. It inflates an item view only when no
 * recycled view is passed in.
 */
package com.brivitra.clinical.mar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.List;

public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {
    private final static int itemLayoutId = MarLayouts.medicationListItem;

    private final DateFormatter host;

    protected BaseArrayAdapter(Context context, List<T> items, DateFormatter host) {
        super(context, itemLayoutId, items);
        this.host = host;
    }

    protected DateFormatter getHost() { return this.host; }

    /**
     * Adds a "label: value" TextView to container only when value is non-empty. Inflating with
     * attachToRoot false and then calling addView adds it exactly once.
     */
    protected void addLabeledField(LinearLayout container, int labelCodeRes, String value) {
        if (!TextUtils.isEmpty(value)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            TextView textView = (TextView) inflater.inflate(MarLayouts.labeledField, container, false);
            String label = getContext().getString(labelCodeRes);
            textView.setText(String.format("%s: %s", label, value));
            container.addView(textView);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A non-null view is a recycled row and is returned unchanged, so subclasses must
        // overwrite all of its content.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(itemLayoutId, null);
        }

        return view;
    }
}
