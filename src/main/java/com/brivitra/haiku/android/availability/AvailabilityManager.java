/*
 * Keeps the availability of chat users for this sign-in, by user ID, in the settings' shared
 * AvailabilitySharedData: saving one tells the started subscribers that watch that user.
 */
package com.brivitra.haiku.android.availability;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.rover.R;

import java.util.Date;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

public final class AvailabilityManager {
    public enum StatusTextFormat {
        StatusAndEndTimeAndMessage
    }

    /** The sign-in-or-out screen's name for the status text's format. */
    public enum AvailabilityDisplayMode {
        StatusAndEndTime
    }

    private AvailabilityManager() {
    }

    public static void saveAvailability(String userId, AvailabilityInfo availabilityInfo, EpicSettings settings) {
        settings.sharedObject(AvailabilitySharedData.class).put(userId, availabilityInfo);
    }

    public static AvailabilityInfo getAvailabilityInfo(String userId, EpicSettings settings) {
        return settings.sharedObject(AvailabilitySharedData.class).get(userId);
    }

    /** The signed-in user's own availability, as saved. */
    public static AvailabilityInfo loadAvailability(EpicSettings settings) {
        return settings == null ? null : getAvailabilityInfo(settings.getUserID(), settings);
    }

    /** Availability shows for a user whose own availability the server has sent. */
    public static boolean isAvailabilityEnabled(EpicSettings settings) {
        return loadAvailability(settings) != null;
    }

    /**
     * The badge that marks a user with an availability status in effect at the given time (none
     * before its start or after its end), or null.
     */
    public static Drawable getBadge(AvailabilityInfo info, Date now, Context context) {
        if (info == null || info.getAvailabilityStatus() == null
                || (info.getStartTime() != null && now.before(info.getStartTime()))
                || (info.getEndTime() != null && now.after(info.getEndTime()))) {
            return null;
        }
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(ContextCompat.getColor(context, R.color.availability_badge));
        return badge;
    }

    /** A user's availability as text: its message (or status) and, when it ends, its end. */
    public static SpannableStringBuilder getStatusText(StatusTextFormat format, AvailabilityInfo info, Context context,
                                                       DateFormatter formatter, Date now) {
        String status = getMessageOrStatus(info);
        if (status == null) {
            return null;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(status);
        if (info.getEndTime() != null) {
            text.append(" - ").append(formatter.formatDateTime(info.getEndTime()));
        }
        return text;
    }

    /** The status text (getStatusText) under the sign-in-or-out screen's name. */
    public static CharSequence getDisplayText(AvailabilityDisplayMode mode, AvailabilityInfo info, Context context,
                                              DateFormatter formatter, Date now) {
        return getStatusText(StatusTextFormat.StatusAndEndTimeAndMessage, info, context, formatter, now);
    }

    /** The saved availability of a user as text (its message, or status), or null. */
    public static String getAvailabilityText(String userId, EpicSettings settings) {
        return getMessageOrStatus(getAvailabilityInfo(userId, settings));
    }

    /** The availability's message, else its status; null without an availability status. */
    private static String getMessageOrStatus(AvailabilityInfo info) {
        if (info == null || info.getAvailabilityStatus() == null) {
            return null;
        }
        return TextUtils.isEmpty(info.getStatusMessage()) ? String.valueOf(info.getAvailabilityStatus().getValue())
                : info.getStatusMessage();
    }
}
