/*
 * Lists the fixed reminder intervals and turns them into localized labels. toArray and
 * getTimeIndex both follow declaration order, so a label's array position and a constant's index
 * point at the same entry.
 */
package com.brivitra.haiku.android.notifications.preferences.command;

import android.content.Context;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.util.ValueHolder;

public enum ReminderTime implements ValueHolder<Integer> {
    five(5),
    ten(10),
    fifteen(15),
    twenty(20),
    thirty(30),
    sixty(60);

    private int _reminderTime;

    private ReminderTime(int reminderTime) {
        _reminderTime = reminderTime;
    }

    @Override
    public Integer getValue() {
        return _reminderTime;
    }

    public static String[] toArray(Context context) {
        String[] result = new String[values().length];
        int index = 0;
        // values() is walked in declaration order, so result[i] is always the label of
        // values()[i].
        for (ReminderTime reminderTime : values()) {
            result[index] = reminderTime.toString(context);
            index++;
        }
        return result;
    }

    public int getTimeIndex() {
        for (int i = 0; i < values().length; i++) {
            // getValue unboxes for the comparison with the int. The numbers are all distinct, so
            // the match is this constant's own position (fifteen gives 2) and the fallback 0 is
            // not reached.
            if (values()[i].getValue() == _reminderTime) {
                return i;
            }
        }
        return 0;
    }

    public String toString(Context context) {
        // The reminderTimeFormat string receives the bare number, e.g. 30 for thirty.
        return String.format(context.getString(StringIds.reminderTimeFormat), _reminderTime);
    }
}
