/*
 * Click handler for the four-hour chip: it sets the dialog's selected date four hours past the
 * initial date and toggles the chip.
 */
package com.brivitra.clinical.brain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

final class Plus4HoursClickListener implements View.OnClickListener {
    final ReminderTaskDialog dialog;
    final TextView textView;

    Plus4HoursClickListener(TextView textView, ReminderTaskDialog dialog, Bundle bundle) {
        this.textView = textView;
        this.dialog = dialog;
    }

    public final void onClick(View it) {
        // 10 is Calendar.HOUR, so the amount 4 is counted in hours.
        ReminderTaskDialog.applyOffset(dialog, textView, 10, 4);
    }
}
