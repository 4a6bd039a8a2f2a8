/*
 * A date picker fragment whose arguments come from DatePickerDialog2's helper. It confirms the
 * selection directly when the base class reports that the selection was confirmed.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

@Deprecated
public class DateRangeDialog extends DatePickerDialog2 {

	public static DateRangeDialog newInstance(String name,
			boolean hasCloseButton,
			Calendar defaultValue,
			Date minDate,
			Date maxDate) {

		DateRangeDialog dialog = new DateRangeDialog();
		Bundle args = DatePickerDialog2.newArguments(name, hasCloseButton, true, defaultValue, false, minDate, maxDate);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	@Deprecated
	protected void onSelectionConfirmed() {
		confirmSelection();
	}
}
