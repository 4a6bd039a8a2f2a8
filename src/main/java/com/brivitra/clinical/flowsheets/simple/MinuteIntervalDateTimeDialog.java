/*
 * Date and time picker dialog whose minute spinner steps by a fixed interval instead of one
 * minute. The interval is clipped to 1..60, stored in the arguments and read in onCreate.
 * onCreateDialog then rebuilds the platform minute spinner so that each position stands for one
 * interval step. Because the spinner holds a step index and not a minute, every path between the
 * pickers and the shared calendar converts. Reading multiplies by the interval (getSelectedDate,
 * the time listener), and writing divides by it (setCalendar, clampToRange); a spinner that could
 * not be rebuilt holds plain minutes, which both round down to the interval. These overrides must
 * keep that conversion in step, or times are off by a factor of the interval.
 */
package com.brivitra.clinical.flowsheets.simple;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.util.DateUtils2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Wrapper class to allow DatePickerDialog2 to support a minute interval other than 1 minute
 */
public class MinuteIntervalDateTimeDialog extends DatePickerDialog2 {



    /**
     * Step size in minutes, set in onCreate from the arguments. Every minute that passes between
     * the time picker and a Calendar is multiplied or divided by it.
     */
    private int minuteInterval;
    /**
     * Minutes one picker position stands for: minuteInterval once configureMinutePicker has made
     * the spinner step by it, else 1, as the plain picker then shows real minutes.
     */
    private int pickerStep = 1;
    private static final String MINUTEINTERVALKEY = "MINUTEINTERVALKEY";


    /**
     * Create a new instance of the dialog
     * @param dialogAssociatedView Name of the view that the dialog is associated with
     * @param hasTimeSelector boolean defining whether the dialog should have a time selector
     * @param initialCalendar Initial calendar value to use
     * @param callConverClick boolean passed on to the parent dialog's arguments
     * @param useDefaultStyle boolean whether to use default Dialog style
     * @param minDate Min date of spinners
     * @param maxDate Max date of spinners
     * @param minuteInterval Minute interval of the time spinner, clipped to 1..60
     * @return Fresh instance of dialog
     */
    public static MinuteIntervalDateTimeDialog newInstance(String dialogAssociatedView, boolean hasTimeSelector,
                                                           Calendar initialCalendar, boolean callConverClick, boolean useDefaultStyle, Date minDate, Date maxDate,
                                                           int minuteInterval) {

        MinuteIntervalDateTimeDialog dialog = new MinuteIntervalDateTimeDialog();
        //Clip minute interval
        if(minuteInterval > 60){
            // Example: 90 becomes 60, and 0 or -5 becomes 1, so the later divisions by the
            // interval never divide by zero.
            minuteInterval = 60;
        }
        else if(minuteInterval < 1){
            minuteInterval = 1;
        }

        //Construct the parent dialog with the minDate and maxDate preadjusted to the minute interval.
        dialog.setArguments(createArguments(dialogAssociatedView, hasTimeSelector,  callConverClick, initialCalendar, useDefaultStyle, DateUtils2.truncateToMinuteInterval(minDate, minuteInterval),  DateUtils2.truncateToMinuteInterval(maxDate, minuteInterval), minuteInterval));

        return dialog;
    }

    public static Bundle createArguments(String dialogAssociatedView, boolean hasTimeSelector,
                                            boolean callConverClick, Calendar initialCalendar,  boolean useDefaultStyle, Date minDate, Date maxDate, int minuteInterval) {
        // Extends the parent's bundle rather than building a new one, so the parent still finds
        // all of its own keys.
        Bundle arguments = DatePickerDialog2.createArguments(dialogAssociatedView, hasTimeSelector, callConverClick, initialCalendar, useDefaultStyle, minDate, maxDate);
        arguments.putInt(MINUTEINTERVALKEY, minuteInterval);
        return arguments;
    }

    /**
     * Configures the MinutePicker in the Time Spinner to work with the desired minute interval.  This code is called AFTER
     * the minutePicker has been constructed and initialized by TimePicker.
     */
    private void configureMinutePicker(){

        //Look up the internal minute picker id by reflection
        try{
            // The minute spinner inside TimePicker has no public accessor, so its id is fetched by
            // reflection from the platform's internal R class; a failed lookup or a null view ends
            // in the catch below.
            Class rClass = Class.forName("com.android.internal.R$id");
            Field minuteField =  rClass.getField("minute");
            int minuteResourceValue = minuteField.getInt(null);
            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(minuteResourceValue);

            //Configure the minute picker
            minutePicker.setMinValue(0);
            // Each position is one step: with an interval of 15 the range is 0..3 and the labels
            // below are 00, 15, 30, 45; with 60 there is only position 0, labeled 00.
            minutePicker.setMaxValue((60/minuteInterval) - 1);
            List<String> displayValues = new ArrayList<String>();
            for(int i = 0; i < 60; i += minuteInterval){
                displayValues.add(String.format("%02d", i));
            }

            // Only the labels change; the value the picker reports stays the step index.
            minutePicker.setDisplayedValues(displayValues.toArray(new String[displayValues.size()]));
            pickerStep = minuteInterval;

        }catch (Exception e){
            // Any failure in lookup or setup is printed, so the dialog still opens; the plain
            // picker's minutes are then read and written as real minutes (pickerStep stays 1).
            e.printStackTrace();

        }

    }

    /**
     * The picker's value as minutes on the interval: step 3 of 15 gives 45; a plain picker's 37
     * gives 30.
     */
    private int toMinutes(int pickerValue) {
        return pickerValue * pickerStep / minuteInterval * minuteInterval;
    }

    /**
     * The picker value for the minutes, rounded down to the interval: 37 with 15 gives step 2, or
     * 30 on a plain picker.
     */
    private int toPickerValue(int minutes) {
        return minutes / minuteInterval * minuteInterval / pickerStep;
    }


    @Override
    protected Date getSelectedDate() {
        // Focus is cleared first so that a value still being typed into a picker is committed
        // before it is read.
        datePicker.clearFocus();
        timePicker.clearFocus();
        Calendar cal = Calendar.getInstance();
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        // The time picker's minute is a step index, so it is scaled back here: index 3 with an
        // interval of 15 gives 45 minutes.
        cal.set(year, month, day, hour, toMinutes(minute), 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    @Override
    protected TimePicker.OnTimeChangedListener createTimeChangedListener() {
        return new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                checkingBpasBeforePump.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // Same index-to-minute scaling as getSelectedDate, applied before the change and
                // refresh hooks run.
                checkingBpasBeforePump.set(Calendar.MINUTE, toMinutes(minute));
                onCalendarChanged();
                refreshDialog();
            }
        };
    }

    @Override
    public void setCalendar(Calendar initialCal) {
        if((datePicker != null) && (timePicker != null) && hasTimeSelector){
            datePicker.updateDate(initialCal.get(Calendar.YEAR), initialCal.get(Calendar.MONTH), initialCal.get(Calendar.DAY_OF_MONTH));
            int hour = initialCal.get(Calendar.HOUR_OF_DAY);
            int minute= initialCal.get(Calendar.MINUTE);
            timePicker.setCurrentHour(hour);
            // Divides to get the spinner position. Integer division rounds down, so 10:37 with an
            // interval of 15 shows position 2, which reads back as 10:30.
            timePicker.setCurrentMinute(toPickerValue(minute));
        }
        else if((datePicker != null) && !hasTimeSelector){
            datePicker.updateDate(initialCal.get(Calendar.YEAR), initialCal.get(Calendar.MONTH), initialCal.get(Calendar.DAY_OF_MONTH));
        }

        // The passed calendar itself becomes the dialog's calendar, and its seconds and
        // milliseconds are zeroed on that same object, so the caller sees the change.
        checkingBpasBeforePump = initialCal;
        checkingBpasBeforePump.set(Calendar.SECOND, 0);
        checkingBpasBeforePump.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void clampToRange() {

        // Checks the time currently shown, already scaled to real minutes, against the bounds; at
        // most one branch runs, and minDate is checked first.
        Date dateToCheck = getSelectedDate();
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(dateToCheck);
        if((minDate != null) && dateToCheck.before(minDate)){
            newCalendar.setTime(minDate);
            timePicker.setCurrentHour(newCalendar.get(Calendar.HOUR_OF_DAY));
            // Converted to a spinner position the same way as in setCalendar.
            timePicker.setCurrentMinute(toPickerValue(newCalendar.get(Calendar.MINUTE)));
            // init sets the date and registers dateChangedListener again in one call.
            datePicker.init(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        } else if((maxDate != null) && dateToCheck.after(maxDate)){
            newCalendar.setTime(maxDate);
            timePicker.setCurrentHour(newCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(toPickerValue(newCalendar.get(Calendar.MINUTE)));
            datePicker.init(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        }

        checkingBpasBeforePump = newCalendar;

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
       // Read here, before onCreateDialog calls configureMinutePicker, so the spinner is built
       // with the stored interval; the default of 1 applies when the bundle lacks this key.
       minuteInterval = getArguments().getInt(MINUTEINTERVALKEY, 1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
         Dialog createdDialog = super.onCreateDialog(savedInstanceState);
         // Runs after the parent builds the dialog, because the time picker and its internal
         // minute spinner exist only then.
         configureMinutePicker();
         return createdDialog;
    }

}
