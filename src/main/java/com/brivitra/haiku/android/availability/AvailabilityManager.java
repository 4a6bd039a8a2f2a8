/*
 * Keeps the availability of chat users for this sign-in, by user ID, in the settings' shared
 * AvailabilitySharedData: saving one tells the started subscribers that watch that user.
 */
package com.brivitra.haiku.android.availability;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.brivitra.communication.EpicSettings;
import com.brivitra.rover.R;

import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.Date;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

public final class AvailabilityManager {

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

    /** How much of a user's availability getDisplayText tells. */
    public enum AvailabilityDisplayMode {
        StatusAndEndTime
    }

    /**
     * The availability in effect at the given time as text: its status message, and with
     * StatusAndEndTime also until when; null when none is in effect.
     */
    public static CharSequence getDisplayText(AvailabilityDisplayMode mode, AvailabilityInfo info, Context context,
                                              DateFormatter dateFormatter, Date now) {
        if (getBadge(info, now, context) == null) {
            return null;
        }
        String status = info.getStatusMessage() != null ? info.getStatusMessage() : "";
        if (mode == AvailabilityDisplayMode.StatusAndEndTime && info.getEndTime() != null) {
            return context.getString(R.string.availability_until, status, dateFormatter.formatTime(info.getEndTime()));
        }
        return status;
    }
}
