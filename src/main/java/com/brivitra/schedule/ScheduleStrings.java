/*
 * Resource ids of the schedule screens (string), defined in src/main/res/values and layout files.
 */
package com.brivitra.schedule;

import com.brivitra.clinical.brain.R;

public final class ScheduleStrings {
    public static final int ok = R.string.ok;
    public static final int save_status_filters_error_message = R.string.save_status_filters_error_message;
    public static final int save_status_filters_error_title = R.string.save_status_filters_error_title;

    private ScheduleStrings() {
    }
}
