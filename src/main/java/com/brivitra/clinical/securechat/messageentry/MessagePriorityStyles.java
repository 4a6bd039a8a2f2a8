/*
 * How a message priority looks: its colour (the important bar of the conversation list) and its
 * icon, one solid shape per priority, none for a normal message.
 */
package com.brivitra.clinical.securechat.messageentry;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.brivitra.clinical.securechat.ColorIds;
import com.brivitra.clinical.securechat.services.MessagePriority;

public final class MessagePriorityStyles {
    private MessagePriorityStyles() {
    }

    public static int getPriorityColor(MessagePriority priority) {
        if (priority == MessagePriority.Urgent) {
            return ColorIds.priority_urgent;
        }
        return priority == MessagePriority.Important ? ColorIds.priority_important : ColorIds.important_bar_default;
    }

    /** A round icon in the priority's colour (a ring when outlined, smaller when small); none for normal. */
    public static Drawable getPriorityIcon(Context context, MessagePriority priority, boolean small, boolean outlined) {
        if (priority == null || !priority.isHighPriority()) {
            return null;
        }
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        int color = ContextCompat.getColor(context, getPriorityColor(priority));
        int size = (int) (context.getResources().getDisplayMetrics().density * (small ? 12 : 18));
        icon.setSize(size, size);
        if (outlined) {
            icon.setStroke(size / 6, color);
        } else {
            icon.setColor(color);
        }
        return icon;
    }
}
