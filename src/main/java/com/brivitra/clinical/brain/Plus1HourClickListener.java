/*
 * Click handler for the one-hour chip: it sets the dialog's selected date one hour past the
 * initial date and toggles the chip.
 */
package com.brivitra.clinical.brain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

final class Plus1HourClickListener implements View.OnClickListener {
    final ReminderTaskDialog dialog;
    final TextView textView;

    Plus1HourClickListener(TextView textView, ReminderTaskDialog dialog, Bundle bundle) {
        this.textView = textView;
        this.dialog = dialog;
    }

    public final void onClick(View it) {
        ReminderTaskDialog.applyOffset(dialog, textView, Calendar.HOUR, 1);
    }
}
