/*
 * Told the date of service the user settled on.
 */
package com.brivitra.clinical.notes;

import java.util.Date;

public interface DateSelectionListener {
    void onDateChosen(Date date);
}
