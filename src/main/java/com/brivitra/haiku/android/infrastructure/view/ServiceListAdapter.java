/*
 * The services to choose from in a spinner, after an empty first row that stands for no service
 * (showing the placeholder when a service is required).
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;

import java.util.List;

/**
 * Row 0 is the empty choice, and service i sits at row i + 1.
 */
public class ServiceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<GenericCategoryEntity> services;
    private final String emptyText;

    public ServiceListAdapter(Context context, List<GenericCategoryEntity> services, boolean required, String placeholder) {
        this.context = context;
        this.services = services;
        // A service that is not required shows a blank empty row; the placeholder is used only
        // when a service is required.
        this.emptyText = required ? placeholder : "";
    }

    public int getEmptyItemPosition() {
        return 0;
    }

    public boolean isEmptyItem(int position) {
        return position == getEmptyItemPosition();
    }

    @Override
    public int getCount() {
        // One more than the services, so an empty list still gives the single empty row.
        return services.size() + 1;
    }

    @Override
    public GenericCategoryEntity getItem(int position) {
        // Row 0 gives null, which bind shows as emptyText; row 3 gives services.get(2).
        return isEmptyItem(position) ? null : services.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // Reuses a recycled view as it is. The cast relies on the platform spinner layouts having
        // a TextView as their root.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        GenericCategoryEntity service = getItem(position);
        view.setText(service == null ? emptyText : service.Title);
        return view;
    }
}
