/*
 * Joins values for display in the user's locale: a list of names becomes one line.
 */
package com.brivitra.haiku.android.infrastructure;

import java.util.Collection;

public class Localizer {
    private final DateFormatter formatter;

    public Localizer(DateFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * The names joined by ", " (empty for none).
     */
    public String getLocalization(Collection<String> names) {
        if (names == null || names.isEmpty()) {
            return "";
        }
        return android.text.TextUtils.join(", ", names);
    }

    public DateFormatter getFormatter() {
        return formatter;
    }
}
