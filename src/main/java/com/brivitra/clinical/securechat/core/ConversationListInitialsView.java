/*
 * The picture of a row of the conversation list: a one-on-one conversation's user (initials or
 * photo) or a group conversation's participant count.
 */
package com.brivitra.clinical.securechat.core;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.haiku.android.infrastructure.view.InitialsView;

public class ConversationListInitialsView extends InitialsView {
    public enum LabelType {
        UserInitialsForListCell,
        GroupConversationParticipantCount
    }

    public ConversationListInitialsView(Context context) {
        super(context);
    }

    public ConversationListInitialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(String label, LabelType type, String colorKey) {
        setInitials(label, type == LabelType.GroupConversationParticipantCount ? null : colorKey);
    }
}
