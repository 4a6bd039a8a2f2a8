/*
 * Edits a time-of-day flowsheet value that is stored as a count of seconds since midnight. A
 * shared calendar, pinned to a fixed anchor date so that only hour and minute matter, holds the
 * working value. refreshRow seeds it from the entered value or the current time and positions the
 * picker. The picker listener and the current-time button write hour and minute into it and
 * refresh the text field, and getEnteredValue turns it back into seconds. addEditorContent must
 * run before refreshRow, because it is the only place the picker is assigned.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeDataEntry extends EditTextDataEntry {
    private TimePicker timePicker;
    /**
     * The picker listener reads this flag. It is cleared while the current-time button moves the
     * picker, so the listener does not rewrite the calendar and text during that update.
     */
    private boolean updatingEnabled = true;

    public TimeDataEntry(EntryCallback hostCallback, RowEntity row, ItemEntity reference, UnitFormat unitFormat, ItemEntity warning, 
        int position, DateFormatter formatter, HaikuActivity context, boolean secured) {
        super(hostCallback, row, reference, unitFormat, warning, position, formatter, context, secured);
    }
    
    @Override
    public String getValueText() {
        // recordedValue must be a decimal integer, since Integer.parseInt throws
        // NumberFormatException for empty or non-numeric text. Adding the seconds to a midnight
        // anchor gives the time, so 30600 becomes 08:30.
        int secondsSinceMidnight = Integer.parseInt(this.recordedValue);
        Calendar timeOld = new GregorianCalendar(2001,1,1);
        timeOld.add(Calendar.SECOND, secondsSinceMidnight);
        return this.formatter.format(timeOld.getTime(), "HHmm", DateFormat.getTimeInstance(DateFormat.SHORT));
    }

    @Override
    public void addEditorContent(FrameLayout showHere) {
        
        LayoutInflater inflator = LayoutInflater.from(this.context);
        inflator.inflate(LayoutIds2.timeEntryEditor, showHere);

        this.timePicker = (TimePicker)showHere.findViewById(ViewIds.timePicker);

        // Locks the picker to 24-hour display and keeps focus off the picker's child views.
        this.timePicker.setIs24HourView(true);
        this.timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        View setButton = showHere.findViewById(ViewIds.currentTimeButton);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeDataEntry.this.calendar = GregorianCalendar.getInstance();
                // Keeps the current clock time but moves the date to the same anchor that
                // refreshRow and getValueText use.
                TimeDataEntry.this.calendar.set(2001,1,1);

                // If pickers were set to current time on open, just use the current time value
                if (TimeDataEntry.this.timePicker.getCurrentHour().intValue() == TimeDataEntry.this.calendar.get(Calendar.HOUR_OF_DAY) && 
                    TimeDataEntry.this.timePicker.getCurrentMinute().intValue() == TimeDataEntry.this.calendar.get(Calendar.MINUTE)) {
                    // Set the text value
                    TimeDataEntry.this.editText.setText(TimeDataEntry.this.formatter.format(TimeDataEntry.this.calendar.getTime(), "HHmm", DateFormat.getTimeInstance(DateFormat.SHORT)));
                    TimeDataEntry.this.clearButton.setVisibility(View.VISIBLE);
                } else {
                    // update timepickers without causing changes in text field
                    TimeDataEntry.this.updatingEnabled = false;
                    // Moving the picker here would fire onTimeChanged. With the flag off, the
                    // calendar keeps the full current time and the text is written once below.
                    TimeDataEntry.this.timePicker.setCurrentHour(TimeDataEntry.this.calendar.get(Calendar.HOUR_OF_DAY));
                    TimeDataEntry.this.timePicker.setCurrentMinute(TimeDataEntry.this.calendar.get(Calendar.MINUTE));

                    // Set the text value
                    TimeDataEntry.this.editText.setText(TimeDataEntry.this.formatter.format(TimeDataEntry.this.calendar.getTime(), "HHmm", DateFormat.getTimeInstance(DateFormat.SHORT)));
                    TimeDataEntry.this.clearButton.setVisibility(View.VISIBLE);
                    TimeDataEntry.this.updatingEnabled = true;
                }
            }
        });
    }
    
    @Override
    public String getEnteredValue() {
        String enteredText = this.editText.getText().toString();
        // Empty text yields "" even when the calendar holds a time, and the calendar is null until
        // refreshRow runs. Only hour and minute count, so 14:05 gives 14*3600 + 5*60 = 50700 and
        // any seconds are dropped.
        if (enteredText.length() > 0 && this.calendar != null) {
            int seconds = 0;
            seconds += this.calendar.get(Calendar.HOUR_OF_DAY)*60*60;
            seconds += this.calendar.get(Calendar.MINUTE)*60;
            return Integer.toString(seconds);
        } else {
            return "";
        }
    }

    @Override
    public ValueType getValueType() {
        return ValueType.Time;
    }

    @Override
    public void refreshRow() {
        super.refreshRow();

        this.editText.setOnFocusChangeListener(this);

        // If the entry contains a value, calculate the hour and minute to set the timepicker values
        if (!TextHelper.isEmptyText(this.enteredValue)) {
            // Same decoding as getValueText, and the same NumberFormatException rule applies to a
            // non-numeric entered value.
            int secondsSinceMidnight = Integer.parseInt(this.enteredValue);
            Calendar timeOld = new GregorianCalendar(2001,1,1);
            timeOld.add(Calendar.SECOND, secondsSinceMidnight);
            // The rebuilt calendar replaces any earlier one, so later picker changes edit this
            // value.
            this.calendar = timeOld;
            this.editText.setText(this.formatter.format(timeOld.getTime(), "HHmm", DateFormat.getTimeInstance(DateFormat.SHORT)));
            this.clearButton.setVisibility(View.VISIBLE);
        } else {
            // If no value, use current timestamp
            this.calendar = GregorianCalendar.getInstance();
            // Only the date fields change, so the current time of day is kept.
            this.calendar.set(2001,1,1);
        }

        // On the first refresh no time listener is attached yet, so positioning the picker here
        // does not write to the text field. The listener is attached right after.
        this.timePicker.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
        this.timePicker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));

        this.timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker picker, int newHour, int newMinute) {
                if (updatingEnabled) {
                    // Set the calendar hour and min to whatever the picker keeps spinning to
                    calendar.set(Calendar.HOUR_OF_DAY, newHour);
                    calendar.set(Calendar.MINUTE, newMinute);

                    // Set the text field with calendar hour and min
                    editText.setText(formatter.format(calendar.getTime(), "HHmm", DateFormat.getTimeInstance(DateFormat.SHORT)));
                    // Any picker change leaves text in the field, so the clear button is shown.
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
