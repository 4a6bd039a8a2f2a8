/*
 * The screen a time picker (DateTimePickerDialog) answers: it checks a picked time before the
 * picker sends it, adding the reason to errorMessage when it refuses it.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import java.util.Calendar;

public interface TimePickerListener {
    boolean validateDate(DateTimePickerDialog timePicker, Calendar calendar, StringBuilder errorMessage);
}
