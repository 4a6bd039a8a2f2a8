/*
 * The icons and type styles message rows show for a message's recipient status and priority: an
 * unread (new) message is set in bold, a high or low priority gets its icon and spoken
 * description, a routine one none.
 */
package com.brivitra.inbasket;

import android.content.Context;
import android.graphics.Typeface;

public final class MessageIcons {

    private MessageIcons() {
    }

    /** Drawable for the status; 0 (no icon) for an unknown status. */
    public static int getStatusIcon(MessageSummary.RecipientStatus status) {
        if (status == null) {
            return 0;
        }
        switch (status) {
            case New:
                return R.drawable.ib_status_new;
            case Read:
                return R.drawable.ib_status_read;
            case Pend:
            case Postpone:
                return R.drawable.ib_status_pended;
            case Done:
                return R.drawable.ib_status_done;
            default:
                return 0;
        }
    }

    /** Drawable for a high or low priority; 0 (no icon) for routine. */
    public static int getPriorityIcon(MessageSummary.Priority priority) {
        if (priority == MessageSummary.Priority.High) {
            return DrawableRes.ic_priority_high;
        }
        if (priority == MessageSummary.Priority.Low) {
            return DrawableRes.ic_priority_low;
        }
        return 0;
    }

    /** Null for routine, which has no icon to describe. */
    public static String getPriorityDescription(MessageSummary.Priority priority, Context context) {
        if (priority == MessageSummary.Priority.High) {
            return context.getString(R.string.ib_priority_high);
        }
        if (priority == MessageSummary.Priority.Low) {
            return context.getString(R.string.ib_priority_low);
        }
        return null;
    }

    public static Typeface getStatusTypeface(MessageSummary.RecipientStatus status) {
        return status == MessageSummary.RecipientStatus.New ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    /** The ID an old (pre-7.9) server knows a command by: its own ID (a command's ID is its name). */
    public static String toServerCommandId(String commandId) {
        return commandId;
    }

    /** The names of the recipients with this copy status, in order, separated by "; ". */
    public static String getRecipientNames(com.brivitra.inbasket.model.Recipient[] recipients,
                                           com.brivitra.inbasket.model.Recipient.CarbonCopyStatus status) {
        StringBuilder names = new StringBuilder();
        if (recipients != null) {
            for (com.brivitra.inbasket.model.Recipient recipient : recipients) {
                if (recipient.getRecipientCarbonCopyStatus() == status) {
                    names.append(names.length() > 0 ? "; " : "").append(recipient.getName());
                }
            }
        }
        return names.toString();
    }

    /**
     * Icon of a results message: a critical or abnormal result is flagged like a high priority one,
     * any other by its priority (both icon sets share this art).
     */
    public static int resolveIcon(int indicator, MessageSummary.Priority priority, boolean useUpdatedIcon) {
        MessageSummary.Indicator resultIndicator = MessageSummary.Indicator.getIndicatorFromInt(indicator);
        if (resultIndicator == MessageSummary.Indicator.Critical || resultIndicator == MessageSummary.Indicator.Abnormal) {
            return getPriorityIcon(MessageSummary.Priority.High);
        }
        return getPriorityIcon(priority);
    }
}
