/*
 * A timeline entry tied to a flowsheet column key. It breaks ordering ties by the key in reverse
 * and labels itself with a date and a time.
 */
package com.brivitra.clinical.flowsheets.templateview;

import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class TimelineItem extends TimelineEntry implements Serializable {
    private final String columnKey;

    public TimelineItem(Date date, String columnKey, DateFormatter formatter) {
        super(date, formatter);
        this.columnKey = columnKey;
    }

    @Override
    public int compareTo(TimelineEntry o) {
        int diff = super.compareTo(o);
        // Entries the superclass ranks equal are ordered by column key in reverse; e.g. keys "A"
        // and "B" put "B" first.
        if (diff == 0) {
            // reverse order of the column keys
            TimelineItem ti = (TimelineItem)o;
            if (ti != null) {
                return ti.getColumnKey().compareTo(getColumnKey());
            }
        }
        return diff;

    }

    @Override
    public String getLabel() {
        Calendar date = Calendar.getInstance();
        date.setTime(getDate());

        // Seconds appear only when they are nonzero; e.g. 14:05:00 shows "14:05" and 14:05:30
        // shows "14:05:30".
        return owner.formatDateTime(
                getDate(), "M/d/yy",
                date.get(Calendar.SECOND) == 0 ? "HH:mm" : "HH:mm:ss", null, null);
    }

    public String getColumnKey() {
        return columnKey;
    }
}
