/*
 * Time and setting helpers of the admin info screens. Admin times travel as seconds-of-day strings
 * ("30600" is 08:30, today); format and parse convert them to and from Dates and milliseconds, and
 * the checks compare the four times of a record (visit start and end, driving start and end) as
 * milliseconds, null meaning not set.
 */
package com.brivitra.clinical.admininfo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.resources.schedule.NonPatientAdminIdentifier;
import com.brivitra.util.DateUtils2;

import java.util.Calendar;
import java.util.Date;

final class AdminInfoDates {

    private static final double KILOMETERS_PER_MILE = 1.609344;

    private AdminInfoDates() {
    }

    static Date now() {
        return new Date();
    }

    /**
     * The seconds-of-day string of a time (seconds dropped), or null for none.
     */
    static String format(Date time) {
        if (time == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return String.valueOf(calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60);
    }

    /**
     * Today's time of a seconds-of-day string in milliseconds, or null when it is empty.
     */
    static Long parse(String secondsOfDay) {
        Date date = DateUtils2.parseSecondsOfDay(secondsOfDay);
        return date != null ? date.getTime() : null;
    }

    static long secondsOfDay(String secondsOfDay) {
        return Long.parseLong(secondsOfDay);
    }

    /**
     * True when any time that is set lies after now: admin times are recorded, not planned.
     */
    static boolean isMissing(Long visitStart, Long visitEnd, Long drivingStart, Long drivingEnd) {
        long now = now().getTime();
        for (Long time : new Long[]{visitStart, visitEnd, drivingStart, drivingEnd}) {
            if (time != null && time > now) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when both times are set and the end comes before the start, the order validateTimes
     * refuses.
     */
    static boolean isInOrder(Long start, Long end) {
        return start != null && end != null && end < start;
    }

    /**
     * True for a closed range: both times set, the end not before the start.
     */
    static boolean isValidRange(Long start, Long end) {
        return start != null && end != null && end >= start;
    }

    /**
     * True when both ranges have started and they share time; an open range runs on.
     */
    static boolean overlaps(Long firstStart, Long firstEnd, Long secondStart, Long secondEnd) {
        if (firstStart == null || secondStart == null) {
            return false;
        }
        long firstUntil = firstEnd != null ? firstEnd : Long.MAX_VALUE;
        long secondUntil = secondEnd != null ? secondEnd : Long.MAX_VALUE;
        return firstStart < secondUntil && secondStart < firstUntil;
    }

    /**
     * The driving warning is shown whenever a screen is there to show it.
     */
    static boolean shouldWarnDriving(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Mileage typed in kilometers converted to the miles it is kept in (toStored), or back.
     */
    static Double convertForSettings(Double mileage, boolean toStored) {
        if (mileage == null) {
            return null;
        }
        return toStored ? mileage / KILOMETERS_PER_MILE : mileage * KILOMETERS_PER_MILE;
    }

    /**
     * A yes/no setting of the signed-in user ("1" or "true" is yes).
     */
    static boolean getSettingFlag(String name, EpicSettings settings) {
        String value = settings != null ? settings.getSetting(name) : null;
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * How many values of a start/end pair are missing once the action is applied: both may be
     * missing when the pair is required, else only an end after a start.
     */
    static int countTimes(String start, String end, boolean required, TimeAction action) {
        boolean hasStart = action == TimeAction.SetStart || action != TimeAction.Clear && !TextUtils.isEmpty(start);
        boolean hasEnd = action == TimeAction.SetEnd || action != TimeAction.Clear && !TextUtils.isEmpty(end);
        if (required) {
            return (hasStart ? 0 : 1) + (hasEnd ? 0 : 1);
        }
        return hasStart && !hasEnd ? 1 : 0;
    }

    /**
     * An admin entry can be opened when it names its day and the admin.
     */
    static boolean isIdentifierValid(NonPatientAdminIdentifier identifier, HaikuApplication application, Context context) {
        return identifier != null && identifier.date != null && !TextUtils.isEmpty(identifier.adminUUID);
    }
}
