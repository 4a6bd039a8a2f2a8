/*
 * The shift time picker of the sign-in form: which of the shift's times it sets.
 */
package com.brivitra.clinical.ipsigninorout.list;

public final class TimeSelectionDialog {
    private TimeSelectionDialog() {
    }

    public enum TimeField {
        START_TIME,
        END_TIME
    }
}
