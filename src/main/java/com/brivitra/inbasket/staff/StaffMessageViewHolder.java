/*
 * Binds one staff message summary to a recycled list row. The constructor looks up the row's child
 * views once, and bind fills them for each message it is given. On newer servers the preview line
 * comes from the server's own preview, and otherwise from buildPreviewText; in both cases a
 * patient name takes precedence. FACTORY lets the list adapter create holders without knowing this
 * class.
 */
package com.brivitra.inbasket.staff;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;

class StaffMessageViewHolder extends MessageListSection<StaffMessageSummary>
{
    /**
     * Shared stateless factory; each call builds a new holder around the given row view.
     */
    static final MessageListSection.ViewHolderFactory<StaffMessageSummary> FACTORY = new MessageListSection.ViewHolderFactory<StaffMessageSummary>()
    {
        @Override
        public MessageListSection<StaffMessageSummary> create(View itemView)
        {
            return new StaffMessageViewHolder(itemView);
        }
    };

    private ImageView priorityIcon = null;
    private TextView subjectView = null;
    private ImageView statusIcon = null;
    private TextView senderView = null;
    private TextView sentTimeView = null;
    private ImageView overdueIcon = null;
    private TextView previewView = null;

    public StaffMessageViewHolder(View itemView)
    {
        super(itemView);

        // The lookups run once per row, and bind reuses these references each time the row is
        // recycled.
        priorityIcon = (ImageView) itemView.findViewById(InBasketIds.priority_icon);
        subjectView = (TextView) itemView.findViewById(InBasketIds.subject);
        statusIcon = (ImageView) itemView.findViewById(InBasketIds.status_icon);
        senderView = (TextView) itemView.findViewById(InBasketIds.sender);
        sentTimeView = (TextView) itemView.findViewById(InBasketIds.sent_time);
        overdueIcon = (ImageView) itemView.findViewById(InBasketIds.overdue_icon);
        previewView = (TextView) itemView.findViewById(InBasketIds.preview);
    }

    /**
     * Picks the first non-empty value among patient name, action flags and legacy snippet. The
     * first two go through preview_format, while the snippet is shown as is. For example, a
     * message with no patient name but with flags present shows the formatted flags. With none of
     * the three, this returns null and the preview view is cleared.
     */
    private String buildPreviewText(Context context, StaffMessageSummary message)
    {
        if (message.getPatientName() != null && message.getPatientName().length() > 0)
        {
            return String.format(context.getString(InbasketResourceIds.preview_format), message.getPatientName());
        }
        else if (message.getActionFlags() != null && message.getActionFlags().length() > 0)
        {
            return String.format(context.getString(InbasketResourceIds.preview_format), message.getActionFlags());
        }
        else if (message.getLegacySnippet() != null && message.getLegacySnippet().length() > 0)
        {
            return message.getLegacySnippet();
        }

        return null;
    }

    @Override
    public void bind(StaffMessageSummary message, ListItemContext requester)
    {
        subjectView.setText(message.getSubject());
        Typeface typeFace = MessageIcons.getStatusTypeface(message.getRecipientStatus());
        subjectView.setTypeface(typeFace);

        senderView.setText(String.format(this.getContext().getString(requester.getSenderFormatRes()), message.getSenderName()));

        sentTimeView.setText(message.getSentInstant());

        // Casts the context to EpicHostActivity, so the row must be hosted by a context of that
        // type or this throws ClassCastException.
        if (((EpicHostActivity) getContext()).getEpicConnection().getServerInfo().versionIsAtLeast("8.2"))
        {
            String previewText = message.getMessagePreview();
            if (!TextHelper.isEmptyText(message.getPatientName()))
            {
                // A non-empty patient name replaces the server preview entirely.
                previewText = this.getContext().getString(InbasketResourceIds.preview_format, message.getPatientName());
            }

            previewView.setText(previewText);
        }
        else
        {
            previewView.setText(buildPreviewText(getContext(), message));
        }

        statusIcon.setImageResource(MessageIcons.getStatusIcon(message.getRecipientStatus()));
        priorityIcon.setImageResource(MessageIcons.getPriorityIcon(message.getPriority()));

        if (requester.showOverdueIndicators() && message.isOverdue())
        {
            overdueIcon.setImageResource(DrawableRes.ic_overdue);
        }
        else
        {
            // Resource 0 clears the image. A recycled row needs this so that an overdue icon from
            // an earlier message is not left showing.
            overdueIcon.setImageResource(0);
        }
    }
}
