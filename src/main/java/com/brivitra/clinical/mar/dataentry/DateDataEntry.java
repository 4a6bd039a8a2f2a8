/*
 * Data entry whose value is a Date rather than text: the display value is formatted from the date,
 * and text passed to applyValue is ignored. setDate stores the new date and reports it through the
 * DateListener, which is also the base listener. It also carries an editable flag and a fragment
 * associated with the entry.
 */
package com.brivitra.clinical.mar.dataentry;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.Date;

public class DateDataEntry extends DataEntry {

    private final DateFormatter formatter;
    private final DateListener dateListener;
    private Fragment fragment;
    private boolean editable = true;

    private Date date;

    public int getKind() {
        return MarLayouts.data_entry_date;
    }

    @Override
    public void applyValue(String value) {
        // The displayed value comes from the date; text values are ignored.
    }

    public DateDataEntry(
            String id,
            String title,
            Date date,
            DataRequirement dataRequirement,
            DateFormatter formatter,
            DateListener listener) {

        // Passes an empty base value, since the display text is derived from the date.
        super(id, title, "", dataRequirement, listener);

        this.formatter = formatter;
        this.date = date;

        this.dateListener = listener;
    }


    @Override
    public String getDisplayValue() {

        // Formats as month/day/two-digit year with a null third argument; what a null date yields
        // depends on the formatter.
        return formatter.format(this.date, "M/d/yy", null);
    }

    public Date getDate() {
        return date;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setDate(Date date) {
        this.date = date;

        // Notifies on every call, even when the date equals the current one.
        dateListener.onDateChanged(date);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public interface DateListener extends DataEntryListener {
        void onDateChanged(Date date);
    }

}
