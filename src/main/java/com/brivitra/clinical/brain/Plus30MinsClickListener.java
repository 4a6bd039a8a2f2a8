/*
 * Click handler for the 30-minute chip: it sets the dialog's selected date 30 minutes past the
 * initial date and toggles the chip.
 */
package com.brivitra.clinical.brain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

final class Plus30MinsClickListener implements View.OnClickListener {
    final ReminderTaskDialog dialog;
    final TextView textView;

    Plus30MinsClickListener(TextView textView, ReminderTaskDialog dialog, Bundle bundle) {
        this.textView = textView;
        this.dialog = dialog;
    }

    public final void onClick(View it) {
        ReminderTaskDialog.applyOffset(dialog, textView, Calendar.MINUTE, 30);
    }
}
