/*
 * Click handler for the one-hour chip: it sets the dialog's selected date one hour past the
 * initial date and toggles the chip.
 */
package com.brivitra.clinical.brain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

final class Plus1HourClickListener implements View.OnClickListener {
    final ReminderTaskDialog dialog;
    final TextView textView;

    Plus1HourClickListener(TextView textView, ReminderTaskDialog dialog, Bundle bundle) {
        this.textView = textView;
        this.dialog = dialog;
    }

    public final void onClick(View it) {
        // 10 is Calendar.HOUR, so the amount 1 is counted in hours.
        ReminderTaskDialog.applyOffset(dialog, textView, 10, 1);
    }
}
