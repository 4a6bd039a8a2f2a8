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
}
