/*
 * Shows a formatted date for one admin field and passes date changes to the bound listener, which
 * must be a DateCallback because setDate and setSelected cast it. bind shows the detail's current
 * date. setDate formats a new date, or clears the text, and notifies the listener. Selecting an
 * enabled view calls the callback's clear.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.clinical.components.callbacks.DateCallback;
import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medadmin.adminDetails.DateTimeAdminDetail;

import java.util.Date;

/**
 * Holder of a date input
 */
public class DateAdminView extends BaseAdminFieldView<DateTimeAdminDetail> {

    private final TextView dateText;
    private final ImageView dateIcon;

    public DateAdminView(View anchorView) {
        super(anchorView);
        dateText = (TextView) anchorView.findViewById(MarIds.date_text);
        dateIcon = (ImageView) anchorView.findViewById(MarIds.date_icon);
    }

    @Override
    public void reset() {
        // Reset clears the text and also notifies the listener with null.
        setDate(null);
    }

    /**
     * Binds to the specified object
     *
     * @param detail the detail to bind, this should always assumed non-null, as the primary detail
     *               contents are essential
     * @param listener the listener to listen for changes
     */
    @Override
    public void bind(DateTimeAdminDetail detail, ValueCallback listener) {
        super.bind(detail, listener);
        dateText.setText(detail.formatDate(getInfrastructure()));
    }

    /**
     * Sets the date
     *
     * @param date the date to set
     */
    public void setDate(Date date) {
        // A null date clears the text instead of being formatted. bind must have run first, since
        // the listener is called in both cases.
        if (date != null) {
            dateText.setText(getInfrastructure().formatDateTime(date));
        } else {
            dateText.setText("");
        }

        ((DateCallback) changeListener).accept(date);
    }

    /**
     * Enables or disables this control
     *
     * @param enabled true to enable, false to disable
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The date icon is optional in the layout; when present it shows an editable or a locked
        // image matching the enabled state.
        if (dateIcon != null) {
            if (enabled) {
                dateIcon.setImageDrawable(ContextCompat.getDrawable(dateIcon.getContext(), AdminIconIds.icon_editable));
            } else {
                dateIcon.setImageDrawable(ContextCompat.getDrawable(dateIcon.getContext(), AdminIconIds.icon_locked));
            }
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected && isEnabled()) {
            ((DateCallback) changeListener).clear();
        }
    }
}
