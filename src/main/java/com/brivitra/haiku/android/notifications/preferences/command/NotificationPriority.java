/*
 * Maps each notification priority to the string code it is stored as and a localized title
 * resource. getValue gives the code to ValueHolder users, and toString(Context) gives the display
 * text.
 */
package com.brivitra.haiku.android.notifications.preferences.command;

import android.content.Context;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.util.ValueHolder;

public enum NotificationPriority implements ValueHolder<String> {
    Low("50", StringIds.priorityLow),
    Normal("100", StringIds.priorityNormal),
    Abnormal("150", StringIds.priorityAbnormal),
    Important("200", StringIds.priorityImportant),
    VeryImportant("300", StringIds.priorityVeryImportant),
    Critical("400", StringIds.priorityCritical),

    /**
     * Older single-digit codes kept as separate constants, so "1" and "50" are different values
     * even though LowDeprecated and Low share one title, as do NormalDeprecated and Normal.
     */
    LowDeprecated("1", StringIds.priorityLow),
    NormalDeprecated("2", StringIds.priorityNormal),
    HighDeprecated("3", StringIds.priorityHighDeprecated);

    private String _value;
    private int _titleStringResource;

    private NotificationPriority(String value, int titleStringResource) {
        _value = value;
        _titleStringResource = titleStringResource;
    }

    @Override
    public String getValue() {
        return _value;
    }

    public String toString(Context context) {
        return context.getString(_titleStringResource);
    }

    // Non-localized form; use toString(Context) for display text.
    @Override
    public String toString() {
        // super.toString() is the constant name, so Critical prints as "NotI18N(Critical)".
        return "NotI18N(" + super.toString() + ")";
    }
}
