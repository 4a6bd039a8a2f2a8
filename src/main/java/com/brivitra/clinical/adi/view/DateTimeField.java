/*
 * Shows a date, optionally with a time, in a text view and lets the user pick it through a date
 * dialog. When the model includes time, a time dialog follows the date dialog. The picked parts
 * are collected in the year-to-second fields and turned into a Date by applySelectedDateTime,
 * which reports a changed value to the value listener and redraws. Only one dialog is open at a
 * time: showDialog dismisses any earlier one, and finishPicking dismisses the current one and
 * makes the text view clickable again after a tap disabled it. The value listener is told about
 * each dialog that is shown and hidden.
 */
package com.brivitra.clinical.adi.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.barcode.scan.ColorIds;
import app.barcode.scan.ScanUtils;
import app.barcode.scan.ScanView;
import app.barcode.scan.StringIds;
import app.barcode.scan.StyleIds;
import app.donation.model.FieldModel;
import app.donation.model.FieldType;

import java.util.Date;

public class DateTimeField extends BpamField<TextView> {

    /**
     * The last date shown or picked. Null means there is no value, which isRequiredField treats as
     * missing.
     */
    private Date selectedDate;
    /**
     * The open picker. It is tracked so that a new dialog, a completed pick or a cancel can
     * dismiss it.
     */
    private Dialog activeDialog;
    /**
     * The parts of the date being built. The defaults give an end-of-day time of 23:59:59 when no
     * time is picked.
     */
    private int year, month, dayOfMonth, hour = 23, minute = 59, second = 59;

    public DateTimeField(BpamLayout layout, View container) {
        super(layout, container);
    }

    private void applySelectedDateTime() {
        // The Date constructor used here takes years counted from 1900, so a picked year Y is
        // passed as Y minus 1900. The month from the picker is already zero-based and is passed as
        // it is.
        Date when = new Date(year - 1900, month, dayOfMonth, hour, minute, second);
        // The listener call and the redraw happen only on a real change. finishPicking always
        // runs, so the dialog closes and clicks come back either way.
        if (!when.equals(selectedDate)) {
            selectedDate = when;
            getValueListener().isDateValid(selectedDate, false);
            updateDateDisplay();
        }

        finishPicking();
    }

    private void disableClicks() {
        getFieldView().setClickable(false);
    }

    private void dismissActiveDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            getValueListener().hideDialog(activeDialog);
            activeDialog = null;
        }
    }

    private void finishPicking() {
        getFieldView().setClickable(true);
        dismissActiveDialog();
    }

    private void updateDateDisplay() {
        // The display is read from the model's date, and selectedDate is reassigned from it, so
        // the text reflects the model rather than the local pick.
        if ((selectedDate = getFieldModel().getDate()) != null) {
            getFieldView().setText(ScanUtils.formatDate(selectedDate, getFieldModel().includesTime()));
        } else {
            getFieldView().setText("");
        }

        refreshRequiredIndicator();
    }

    private void showDatePicker() {
        // With no current value, the picker opens on the current date. Adding 1900 to getYear
        // gives the calendar year that the picker expects.
        Date date = selectedDate != null ? selectedDate : new Date();
        showDialog(new DateDialog(getFieldView().getContext(), date.getYear() + 1900,
                date.getMonth(), date.getDate()));
    }

    private void showDialog(Dialog dialog) {
        // Dismissing first keeps a single tracked dialog. The listener is told to hide the old
        // dialog before the new one is announced.
        dismissActiveDialog();
        activeDialog = dialog;
        activeDialog.show();
        getValueListener().showDialog(activeDialog);
    }

    private void showTimePicker() {
        Date date = selectedDate != null ? selectedDate : new Date();
        showDialog(new TimeDialog(getFieldView().getContext(), date.getHours(), date.getMinutes()));
    }

    @Override
    public void refresh() {
        super.refresh();
        updateDateDisplay();
    }

    @Override
    public void onBind() {
        // The local value is cleared before refresh, which then reloads the display from the
        // model.
        selectedDate = null;
        refresh();
    }

    @Override
    public void bind(FieldType fieldType, FieldModel model, ScanView valueListener) {
        // The model's date is captured before super.bind, so it is already set when the binding
        // steps run.
        selectedDate = model.getDate();
        super.bind(fieldType, model, valueListener);
    }

    @Override
    protected void bindFieldContent() {
        updateDateDisplay();
        // Restores clickability and closes any dialog left over from an earlier binding.
        finishPicking();

        final View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (forwardTouchToParent(motionEvent)) {
                    return true;
                }

                // Only the release opens the picker. Clicks stay off until finishPicking runs
                // after a pick or a cancel.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setFocused(true);
                    getContainer().requestFocus();
                    disableClicks();
                    showDatePicker();
                    return true;
                }

                // Other touch events are left to the text view.
                return false;
            }
        };

        getFieldView().setOnTouchListener(listener);
    }

    @Override
    protected boolean isRequiredField() {
        return selectedDate == null;
    }

    public void applyStatus(boolean isStatusNone, boolean nonEditableWithDefaultValue,
                            String defaultValue) {

        // Any status other than none applies the default value, locked when the field is
        // non-editable with a default. Status none clears both the error and the value.
        if (!isStatusNone) {
            if (nonEditableWithDefaultValue) {
                super.setLockedValue(defaultValue, true);
            } else {
                super.setValue(defaultValue);
            }
        } else {
            super.clearError();
            super.clearValue();
        }
    }

    @Override
    protected void applyDisabledBackground() {
        // Disabled and focused states are shown only through text color in this field, not through
        // a background.
        getFieldView().setTextColor(getFieldView().getResources().getColor(ColorIds.disabled_text));
    }

    @Override
    protected void applyFocusedBackground() {
        getFieldView().setTextColor(getFieldView().getResources().getColor(android.R.color.black));
    }

    /**
     * Shared by both dialogs, so a cancel re-enables clicks and drops the tracked dialog.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            finishPicking();
        }
    };

    private class DateDialog extends DatePickerDialog {

        private final String title;

        public DateDialog(Context context, int initialYear, int initialMonth,
                          int initialDay) {

            // The custom theme is used from Lollipop on. Passing 0 selects the default dialog
            // theme on older versions.
            super(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? StyleIds.picker_dialog_theme : 0,
                    new OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int actualYear, int actualMonth,
                                              int actualDayOfMonth) {
                            // Values are taken only while the picker is on screen.
                            if (datePicker.isShown()) {
                                year = actualYear;
                                month = actualMonth;
                                dayOfMonth = actualDayOfMonth;
                                // With time included, the chosen date waits in the fields and the
                                // time dialog replaces this one. applySelectedDateTime runs only
                                // after the time is set.
                                if (getFieldModel().includesTime()) {
                                    showTimePicker();
                                } else {
                                    if (selectedDate != null) {
                                        // If the specified date has a time, use that time.
                                        hour = selectedDate.getHours();
                                        minute = selectedDate.getMinutes();
                                        second = selectedDate.getSeconds();
                                    } else {
                                        // Default to the end of the day
                                        hour = 23;
                                        minute = 59;
                                        second = 59;
                                    }
                                    applySelectedDateTime();
                                }
                            }
                        }
                    }, initialYear, initialMonth, initialDay);

            title = context.getString(StringIds.date_picker_title);
            setTitle(title);

            // Dates after ScanUtils.maxDate cannot be picked. updateDate applies the starting date
            // again after the limit is set.
            getDatePicker().setMaxDate(ScanUtils.maxDate().getTime());
            getDatePicker().updateDate(initialYear, initialMonth, initialDay);

            setOnCancelListener(cancelListener);
            // Taps outside do not close the date dialog, so it ends only through a button or a
            // cancel.
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
            // The button labels are replaced with the app's own strings. Any other button type is
            // never passed to super, so it is not added.
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                super.setButton(whichButton, getContext().getString(StringIds.positive_button),
                        listener);
            } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                super.setButton(whichButton, getContext().getString(StringIds.negative_button),
                        listener);
            }
        }

        @Override
        public void setTitle(CharSequence title) {
            // Always keep the fixed title
            super.setTitle(this.title);
        }
    }

    private class TimeDialog extends TimePickerDialog {


        private final String title;

        public TimeDialog(Context context, int initialHour, int initialMinute) {
            // The final argument true makes this a 24-hour picker.
            super(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? StyleIds.picker_dialog_theme : 0, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int actualHour, int actualMinute) {
                    // Only look at the values while the picker is shown
                    if (timePicker.isShown()) {
                        hour = actualHour;
                        minute = actualMinute;
                        // Seconds are reset to 0 because the time picker has no seconds.
                        second = 0;
                        applySelectedDateTime();
                    }
                }
            }, initialHour, initialMinute, true);

            title = context.getString(StringIds.time_picker_title);
            setTitle(title);

            // Unlike the date dialog, this dialog keeps the default behavior for touches outside
            // it.
            setOnCancelListener(cancelListener);
        }

        @Override
        public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                super.setButton(whichButton, getContext().getString(StringIds.positive_button),
                        listener);
            } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                super.setButton(whichButton, getContext().getString(StringIds.negative_button),
                        listener);
            }
        }

        @Override
        public void setTitle(CharSequence title) {
            // Always keep the fixed title
            super.setTitle(this.title);
        }
    }

}
