/*
 * The date (and optionally time) picker under the name and tag most screens use: a
 * DateTimePickerDialog made by these factories.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog2 extends DateTimePickerDialog {
    public static final String TAG = "DatePickerDialog2";

    /**
     * Keeps every setting in the fragment's arguments instead of fields, so a dialog the system
     * recreates reads the same title, bounds and calendar back in onCreate; a null minDate or
     * maxDate leaves that end of the range open.
     */
    public static DatePickerDialog2 newInstance(String dialogAssociatedView, boolean hasTimeSelector, Calendar initialCalendar,
                                                boolean callConverClick, boolean useDefaultStyle, Date minDate, Date maxDate) {
        DatePickerDialog2 dialog = new DatePickerDialog2();
        // createArguments takes callConverClick before initialCalendar, the reverse of this
        // method's parameter order.
        dialog.setArguments(createArguments(dialogAssociatedView, hasTimeSelector, callConverClick, initialCalendar, useDefaultStyle, minDate, maxDate));
        return dialog;
    }

    public static DatePickerDialog2 newInstance(String dialogAssociatedView, boolean hasTimeSelector, Calendar initialCalendar,
                                                Date minDate, Date maxDate) {
        // Both callConverClick and useDefaultStyle are false, so the dialog gets the device's
        // light alert theme rather than the default builder style.
        return newInstance(dialogAssociatedView, hasTimeSelector, initialCalendar, false, false, minDate, maxDate);
    }

    public static DatePickerDialog2 create(String dialogAssociatedView, boolean hasTimeSelector, Calendar initialCalendar,
                                           boolean callConverClick, boolean useDefaultStyle, Date minDate, Date maxDate) {
        // The create overloads only forward to newInstance with unchanged arguments.
        return newInstance(dialogAssociatedView, hasTimeSelector, initialCalendar, callConverClick, useDefaultStyle, minDate, maxDate);
    }

    public static DatePickerDialog2 create(String dialogAssociatedView, boolean hasTimeSelector, Calendar initialCalendar,
                                           Date minDate, Date maxDate) {
        return newInstance(dialogAssociatedView, hasTimeSelector, initialCalendar, minDate, maxDate);
    }
}
