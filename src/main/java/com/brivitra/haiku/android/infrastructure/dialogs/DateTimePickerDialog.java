/*
 * Date (and optionally time) picker dialog. Its arguments carry the title (the name of the view it
 * is for), whether a time picker shows, the initial calendar, the dialog style and the earliest and
 * latest dates that may be picked. Confirming sends the picked date to the target fragment's
 * onActivityResult as "DATETIMEKEY", both in the Intent's extras and through DateTimeResultParser,
 * after a target that is a TimePickerListener accepts it; cancelling sends RESULT_CANCELED without
 * data. A time picker (TimePickerBuilder) may hide the date and offer an extra option, whose choice is answered instead. Subclasses (DatePickerDialog2, a minute interval, a direct confirm)
 * override the hooks.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.DeviceTypes;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends DialogFragment {
    private static final String NAME_KEY = "DateTimePickerDialog.name";
    private static final String TIME_SELECTOR_KEY = "DateTimePickerDialog.hasTimeSelector";
    private static final String CALL_CONFIRM_KEY = "DateTimePickerDialog.callConverClick";
    private static final String CALENDAR_KEY = "DateTimePickerDialog.calendar";
    private static final String DEFAULT_STYLE_KEY = "DateTimePickerDialog.useDefaultStyle";
    private static final String MIN_DATE_KEY = "DateTimePickerDialog.minDate";
    private static final String MAX_DATE_KEY = "DateTimePickerDialog.maxDate";
    private static final String SHOW_DATE_KEY = "DateTimePickerDialog.showDate";
    private static final String OPTIONS_KEY = "DateTimePickerDialog.options";
    private static final String OPTION_KEY = "DateTimePickerDialog.option";

    protected DatePicker datePicker;
    protected TimePicker timePicker;
    protected boolean hasTimeSelector;
    protected Date minDate;
    protected Date maxDate;
    /** The calendar the pickers show and edit. */
    protected Calendar checkingBpasBeforePump;

    private String name;
    private boolean useDefaultStyle;
    private boolean showDate;
    private TimeOption[] options;

    protected final DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            checkingBpasBeforePump.set(year, monthOfYear, dayOfMonth);
            onCalendarChanged();
            refreshDialog();
        }
    };

    public static Bundle createArguments(String dialogAssociatedView, boolean hasTimeSelector, boolean callConverClick,
                                         Calendar initialCalendar, boolean useDefaultStyle, Date minDate, Date maxDate) {
        Bundle arguments = new Bundle();
        arguments.putString(NAME_KEY, dialogAssociatedView);
        arguments.putBoolean(TIME_SELECTOR_KEY, hasTimeSelector);
        arguments.putBoolean(CALL_CONFIRM_KEY, callConverClick);
        arguments.putSerializable(CALENDAR_KEY, initialCalendar);
        arguments.putBoolean(DEFAULT_STYLE_KEY, useDefaultStyle);
        arguments.putSerializable(MIN_DATE_KEY, minDate);
        arguments.putSerializable(MAX_DATE_KEY, maxDate);
        return arguments;
    }

    public static Bundle newArguments(String dialogAssociatedView, boolean hasTimeSelector, boolean callConverClick,
                                      Calendar initialCalendar, boolean useDefaultStyle, Date minDate, Date maxDate) {
        return createArguments(dialogAssociatedView, hasTimeSelector, callConverClick, initialCalendar, useDefaultStyle, minDate, maxDate);
    }

    /** A date and time picker starting at now. */
    public static Bundle createArguments(String dialogAssociatedView) {
        return createArguments(dialogAssociatedView, true);
    }

    public static Bundle createArguments(String dialogAssociatedView, boolean hasTimeSelector) {
        return createArguments(dialogAssociatedView, hasTimeSelector, Calendar.getInstance());
    }

    public static Bundle createArguments(String dialogAssociatedView, boolean hasTimeSelector, Calendar initialCalendar) {
        return createArguments(dialogAssociatedView, hasTimeSelector, false, initialCalendar, false, null, null);
    }

    public static Bundle createArgumentsWithDate(String dialogAssociatedView, boolean hasTimeSelector, Calendar initialCalendar) {
        return createArguments(dialogAssociatedView, hasTimeSelector, initialCalendar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        name = arguments.getString(NAME_KEY);
        hasTimeSelector = arguments.getBoolean(TIME_SELECTOR_KEY);
        useDefaultStyle = arguments.getBoolean(DEFAULT_STYLE_KEY);
        minDate = (Date) arguments.getSerializable(MIN_DATE_KEY);
        maxDate = (Date) arguments.getSerializable(MAX_DATE_KEY);
        showDate = arguments.getBoolean(SHOW_DATE_KEY, true);
        options = (TimeOption[]) arguments.getSerializable(OPTIONS_KEY);
        Calendar initial = (Calendar) arguments.getSerializable(CALENDAR_KEY);
        checkingBpasBeforePump = initial != null ? (Calendar) initial.clone() : Calendar.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(getActivity());
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTime());
        }
        content.addView(datePicker);
        if (!showDate) {
            datePicker.setVisibility(android.view.View.GONE);
        }
        if (hasTimeSelector) {
            timePicker = new TimePicker(getActivity());
            content.addView(timePicker);
        }
        Calendar initial = checkingBpasBeforePump;
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        setCalendar(initial);
        if (timePicker != null) {
            timePicker.setOnTimeChangedListener(createTimeChangedListener());
        }

        AlertDialog.Builder builder = useDefaultStyle ? new AlertDialog.Builder(getActivity()) : new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        if (!TextUtils.isEmpty(name)) {
            builder.setTitle(name);
        }
        // The pickers stacked are taller than a phone's screen: they scroll, so the time picker's controls can be reached.
        ScrollView scroller = new ScrollView(getActivity());
        scroller.addView(content);
        builder.setView(scroller);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSelectionConfirmed();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancel(dialog);
            }
        });
        if (options != null && options.length > 0) {
            final TimeOption option = options[0];
            builder.setNeutralButton(option.getTitle(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(null, option);
                }
            });
        }
        return builder.create();
    }

    protected TimePicker.OnTimeChangedListener createTimeChangedListener() {
        return new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                checkingBpasBeforePump.set(Calendar.HOUR_OF_DAY, hourOfDay);
                checkingBpasBeforePump.set(Calendar.MINUTE, minute);
                onCalendarChanged();
                refreshDialog();
            }
        };
    }

    /**
     * Shows the calendar in the pickers and makes it the dialog's calendar.
     */
    public void setCalendar(Calendar initialCal) {
        if (datePicker != null) {
            datePicker.updateDate(initialCal.get(Calendar.YEAR), initialCal.get(Calendar.MONTH), initialCal.get(Calendar.DAY_OF_MONTH));
        }
        if (timePicker != null && hasTimeSelector) {
            timePicker.setCurrentHour(initialCal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(initialCal.get(Calendar.MINUTE));
        }
        checkingBpasBeforePump = initialCal;
        checkingBpasBeforePump.set(Calendar.SECOND, 0);
        checkingBpasBeforePump.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The date the pickers show; without a time selector the calendar's own time of day is kept.
     */
    protected Date getSelectedDate() {
        datePicker.clearFocus();
        Calendar cal = (Calendar) checkingBpasBeforePump.clone();
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null && hasTimeSelector) {
            timePicker.clearFocus();
            cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Pulls a picked time outside the earliest and latest dates back to the nearer bound.
     */
    protected void clampToRange() {
        Date dateToCheck = getSelectedDate();
        Calendar newCalendar = Calendar.getInstance();
        if (minDate != null && dateToCheck.before(minDate)) {
            newCalendar.setTime(minDate);
            // The pickers hold no seconds, so an earliest date with seconds is taken at its next minute.
            if (newCalendar.get(Calendar.SECOND) != 0 || newCalendar.get(Calendar.MILLISECOND) != 0) {
                newCalendar.add(Calendar.MINUTE, 1);
                newCalendar.set(Calendar.SECOND, 0);
                newCalendar.set(Calendar.MILLISECOND, 0);
            }
        } else if (maxDate != null && dateToCheck.after(maxDate)) {
            newCalendar.setTime(maxDate);
        } else {
            newCalendar.setTime(dateToCheck);
        }
        if (timePicker != null && hasTimeSelector) {
            timePicker.setCurrentHour(newCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(newCalendar.get(Calendar.MINUTE));
        }
        // init sets the date without reporting it as a change.
        datePicker.init(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        checkingBpasBeforePump = newCalendar;
    }

    protected void onCalendarChanged() {
        if (hasTimeSelector) {
            clampToRange();
        }
    }

    /**
     * Offers confirming only while the picked date lies within the earliest and latest dates.
     */
    protected void refreshDialog() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            Date selected = getSelectedDate();
            boolean inRange = (minDate == null || !selected.before(minDate)) && (maxDate == null || !selected.after(maxDate));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(inRange);
        }
    }

    protected void onSelectionConfirmed() {
        clampToRange();
        confirmSelection();
    }

    /**
     * Sends the picked date to the target fragment and closes the dialog.
     */
    protected void confirmSelection() {
        Date selected = getSelectedDate();
        Fragment target = getTargetFragment();
        if (target instanceof TimePickerListener) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selected);
            StringBuilder errorMessage = new StringBuilder();
            if (!((TimePickerListener) target).validateDate(this, calendar, errorMessage)) {
                if (errorMessage.length() > 0) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
                dismissAllowingStateLoss();
                return;
            }
        }
        sendResult(selected, null);
    }

    /** The target hears of a cancelled picker too, so it can undo what it did while the picker showed. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    private void sendResult(Date selected, TimeOption option) {
        Fragment target = getTargetFragment();
        if (target != null) {
            Bundle result = new Bundle();
            result.putSerializable("DATETIMEKEY", selected);
            result.putSerializable(OPTION_KEY, option);
            Intent intent = new Intent();
            intent.putExtras(result);
            DateTimeResultParser.putResultExtras(getActivity(), intent, result);
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        dismissAllowingStateLoss();
    }

    /** An extra choice the time picker offers beside the picked time (such as "now"), told apart by its code. */
    public static class TimeOption implements Serializable {
        private final String title;
        private final int code;

        public TimeOption(String title, int userDefinedCode) {
            this.title = title;
            this.code = userDefinedCode;
        }

        public String getTitle() {
            return title;
        }

        public int getCode() {
            return code;
        }
    }

    /** The arguments of a picker of a time (and, when asked, a date) with its extra options. */
    public static class TimePickerBuilder {
        private String title;
        private String deviceType;
        private boolean showDate = true;
        private boolean showTime = true;
        private Calendar initialTime = Calendar.getInstance();
        private TimeOption[] options;

        public void setTitle(String title) {
            this.title = title;
        }

        /** The handheld gets the device's light dialog style, other devices the default one. */
        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setShowDate(boolean showDate) {
            this.showDate = showDate;
        }

        public void setShowTime(boolean showTime) {
            this.showTime = showTime;
        }

        public void setInitialTime(Calendar initialTime) {
            this.initialTime = initialTime;
        }

        public void setOptions(TimeOption[] options) {
            this.options = options;
        }

        public Bundle build() {
            Bundle arguments = createArguments(title, showTime, false, initialTime, !DeviceTypes.ROVER.equals(deviceType), null, null);
            arguments.putBoolean(SHOW_DATE_KEY, showDate);
            arguments.putSerializable(OPTIONS_KEY, options);
            return arguments;
        }
    }

    /** What a time picker answered: the picked time, or the extra option chosen instead. */
    public static class TimePickerResult {
        private final Date date;
        private final TimeOption selectedOption;

        public TimePickerResult(Intent data) {
            Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
            date = (Date) extras.getSerializable("DATETIMEKEY");
            selectedOption = (TimeOption) extras.getSerializable(OPTION_KEY);
        }

        public Date getDate() {
            return date;
        }

        public TimeOption getSelectedOption() {
            return selectedOption;
        }
    }
}
