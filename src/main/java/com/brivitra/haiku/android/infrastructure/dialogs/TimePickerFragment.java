/*
 * Time-of-day picker dialog. Its arguments (newInstance) carry the title, whether the clock shows
 * 24 hours, the calendar it starts at and whether there was no time before (the start calendar is
 * then the caller's "now"). Confirming sends the start calendar's day at the picked hour and
 * minute to the target fragment's onActivityResult as "DATETIMEKEY" in the Intent's extras, like
 * DateTimePickerDialog; cancelling sends nothing.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {
    private static final String TITLE_KEY = "TimePickerFragment.title";
    private static final String IS_24_HOUR_KEY = "TimePickerFragment.is24Hour";
    private static final String CALENDAR_KEY = "TimePickerFragment.calendar";
    private static final String IS_NEW_KEY = "TimePickerFragment.isNew";

    private TimePicker timePicker;

    public static Bundle newInstance(String title, boolean is24Hour, Calendar calendar, boolean isNew) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE_KEY, title);
        arguments.putBoolean(IS_24_HOUR_KEY, is24Hour);
        arguments.putSerializable(CALENDAR_KEY, calendar);
        arguments.putBoolean(IS_NEW_KEY, isNew);
        return arguments;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        final Calendar start = getStartCalendar();
        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(arguments.getBoolean(IS_24_HOUR_KEY));
        timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(start.get(Calendar.MINUTE));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        String title = arguments.getString(TITLE_KEY);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(timePicker);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmSelection();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private Calendar getStartCalendar() {
        Calendar initial = (Calendar) getArguments().getSerializable(CALENDAR_KEY);
        return initial != null ? (Calendar) initial.clone() : Calendar.getInstance();
    }

    /**
     * Sends the picked time to the target fragment and closes the dialog.
     */
    private void confirmSelection() {
        timePicker.clearFocus();
        Calendar picked = getStartCalendar();
        picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent intent = new Intent();
            intent.putExtra("DATETIMEKEY", picked.getTime());
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        dismissAllowingStateLoss();
    }
}
