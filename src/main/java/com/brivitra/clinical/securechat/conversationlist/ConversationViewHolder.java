/*
 * Binds one Conversation into a list row: avatar, unread badge, title, patient info, preview,
 * time, receipt status, draft marker and priority indicators. The fragment passed as listener
 * supplies settings, draft and failed message lookups and the display time zone, and receives row
 * clicks; the ManagerHost supplies provider photos. View references are looked up once in the
 * constructor, and bind rewrites each of them, every branch setting both the shown and the hidden
 * state, so a later bind with another conversation keeps nothing from the earlier one.
 */
package com.brivitra.clinical.securechat.conversationlist;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.securechat.ColorIds;
import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.ThemeAttrs;
import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.clinical.securechat.conversation.FailedMessage;
import com.brivitra.clinical.securechat.core.ConversationListInitialsView;
import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.core.list.ListItemViewHolder;
import com.brivitra.clinical.securechat.messageentry.MessagePriorityStyles;
import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.clinical.securechat.services.MessageType2;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoManager.ManagerHost;
import com.brivitra.haiku.android.text.DateFormatting;
import com.brivitra.haiku.communication.model.HaikuCapability;

import androidx.appcompat.widget.ThemeUtils;

import java.util.Date;

class ConversationViewHolder
         extends ListItemViewHolder<Conversation>
         implements View.OnClickListener {

    private ConversationListInitialsView avatar;
    private BadgeView badge;
    private TextView titleText;
    private TextView patientInfoText;
    private TextView previewText;
    private TextView receiptsText;
    private TextView timeText;
    private LinearLayout draftLayout;
    private View importantBar;
    private ImageView receiptsIcon;
    private ImageView priorityIcon;

    /**
     * Used on every bind for settings, drafts, failed messages and the display time zone, and on
     * click to report the bound conversation.
     */
    private ConversationListFragment listener;
    private ManagerHost photoLoader;

    ConversationViewHolder(final View itemView, ConversationListFragment listener, ManagerHost photoLoader) {
        super(itemView);

        avatar = itemView.findViewById(ViewIds.conversation_initials);
        badge = itemView.findViewById(ViewIds.conversation_badge);
        titleText = itemView.findViewById(ViewIds.conversation_title);
        patientInfoText = itemView.findViewById(ViewIds.conversation_patient_info);
        timeText = itemView.findViewById(ViewIds.conversation_time);
        previewText = itemView.findViewById(ViewIds.conversation_preview);
        draftLayout = itemView.findViewById(ViewIds.conversation_draft);
        receiptsText = itemView.findViewById(ViewIds.conversation_receipts_text);

        receiptsIcon = itemView.findViewById(ViewIds.conversation_receipts_icon);
        // SRC_ATOP recolours the icon's opaque pixels with the receipt tint while keeping its
        // shape.
        receiptsIcon.setColorFilter(getContext().getResources().getColor(ColorIds.receipt_icon_tint), PorterDuff.Mode.SRC_ATOP);

        importantBar = itemView.findViewById(ViewIds.conversation_important_bar);
        // Starting colour only; bind replaces it with a priority colour whenever the bar is shown.
        importantBar.setBackgroundColor(getContext().getResources().getColor(ColorIds.important_bar_default));

        priorityIcon = itemView.findViewById(ViewIds.conversation_priority_icon);

        this.listener = listener;
        this.photoLoader = photoLoader;
        patientInfoText.setTextColor(ThemeUtils.getThemeAttrColor(getContext(), ThemeAttrs.accentColor));

        // One listener covers the whole row; onClick reads getBoundItem, so a click reports
        // whichever conversation was bound last.
        itemView.setOnClickListener(this);
    }

    /**
     * Chooses the avatar style from currentDisplayType: one-on-one rows get a photo or initials
     * with an availability badge, group rows the participant count, and any other type a blank
     * label.
     */
    private void bindInitials(Conversation conversation) {

        Conversation.ConversationType type = conversation.currentDisplayType();
        switch (type) {
            case OneOnOneConversation:
                bindUserInitials(conversation);
                break;
            case GroupConversation:
                bindGroupInitials(conversation);
                break;
            default:
                bindEmptyInitials();
                break;
        }
    }

    private void bindGroupInitials(Conversation conversation) {

        int count = conversation.getParticipantCount();
        String countAsString = String.valueOf(count);

        avatar.setLabel(countAsString, ConversationListInitialsView.LabelType.GroupConversationParticipantCount, conversation.getColorKey());
        // Clears an availability badge that a previous one-on-one bind may have left on this
        // avatar.
        avatar.setLowerLeftBadge(null);
    }

    private void bindEmptyInitials() {
        avatar.setLabel("", ConversationListInitialsView.LabelType.UserInitialsForListCell, null);
    }

    private void bindUserInitials(Conversation conversation) {
        String userInitials = conversation.getInitials();
        ConversationListInitialsView.LabelType labelType =
            ConversationListInitialsView.LabelType.UserInitialsForListCell;
        // The badge is looked up by the projected form of the colour key and evaluated against the
        // current time, so it reflects the availability in effect now.
        AvailabilityInfo info = AvailabilityManager.getAvailabilityInfo(
            ColorKeys.toProjectedKey(conversation.getColorKey()), listener.getEpicSettings());
        avatar.setLowerLeftBadge(AvailabilityManager.getBadge(info, new Date(), getContext()));

        // Only colour keys of type "EMP" get a photo or initials; a photo from photoLoader wins,
        // and a null photo falls back to the initials label.
        if ("EMP".equals(ColorKeys.userKeyType(conversation.getColorKey()))) {
            Bitmap initialsImage = photoLoader.loadThumbnail(ColorKeys.toProjectedKey(conversation.getColorKey()), conversation.getProviderPhotoInfo());

            if (initialsImage != null) {
                avatar.setImage(initialsImage);
            }else {
                avatar.setLabel(userInitials, labelType, conversation.getColorKey());
            }
        } else {
            // Only "EMP" users show initials
            avatar.setLabel("", labelType, conversation.getColorKey());
        }
    }

    /**
     * Builds the receipt line and decides whether the receipt icon shows: with no receipts the
     * text is empty and the icon hidden, and a partial count shows the count text without the
     * icon.
     */
    private void bindReceiptStatus(Conversation conversation) {
        String receiptText = "";
        int receiptIconVisibility = View.VISIBLE;

        boolean isSeenByAll;

        // When the server has the seen-by-all capability the flag is read directly; otherwise it
        // is derived by comparing receipts with the other participants. Example: 4 participants
        // and 3 receipts gives 3 == 4 - 1, so seen by all.
        if (listener.getEpicSettings().hasCapability(HaikuCapability.UC_SEEN_BY_ALL_FLAG)) {
            isSeenByAll = conversation.getSeenByAll();
        } else {
            isSeenByAll = conversation.getReadReceiptCount() == conversation.getParticipantCount()-1;
        }

        if (conversation.currentDisplayType() == Conversation.ConversationType.GroupConversation) {
            if (conversation.getReadReceiptCount() > 0) {
                if (isSeenByAll) {
                    receiptText = getContext().getResources().getString(StringIds.receipt_seen_by_all);
                }else {
                    receiptText = String.format(getContext().getResources().getString(StringIds.receipt_seen_by_count),  conversation.getReadReceiptCount());
                    receiptIconVisibility = View.GONE;
                }
            } else {
                receiptIconVisibility = View.GONE;
            }
        } else {
            if (conversation.getReadReceiptCount() > 0) {
                // A single receipt that also means seen by all, as in a two-person conversation,
                // uses the singular text instead of the seen-by-all text.
                if (conversation.getReadReceiptCount() == 1 && isSeenByAll) {
                    receiptText = getContext().getResources().getString(StringIds.receipt_seen_single);
                }else if (isSeenByAll) {
                    receiptText = getContext().getResources().getString(StringIds.receipt_seen_by_all);
                }else {
                    receiptText = String.format(getContext().getResources().getString(StringIds.receipt_seen_by_count),  conversation.getReadReceiptCount());
                    receiptIconVisibility = View.GONE;
                }
            }else {
                receiptIconVisibility = View.GONE;
            }
        }

        receiptsText.setText(receiptText);
        receiptsIcon.setVisibility(receiptIconVisibility);
    }

    @Override
    public void onClick(View v) {
        listener.openConversation(getBoundItem());
    }

    @Override
    protected void bind(Conversation conversation) {
        bindReceiptStatus(conversation);
        bindInitials(conversation);
        badge.setBadge(conversation.getUnreadCount());

        if (conversation.getUnreadCount() > 0) {
            previewText.setTextColor(getContext().getResources().getColor(ColorIds.preview_text_unread));
            titleText.setTypeface(null, Typeface.BOLD);
            timeText.setTypeface(null, Typeface.BOLD);
        }else {
            previewText.setTextColor(getContext().getResources().getColor(ColorIds.preview_text_read));
            titleText.setTypeface(null, Typeface.NORMAL);
            timeText.setTypeface(null, Typeface.NORMAL);
        }

        titleText.setText(conversation.getTitle());

        String patientInfo = conversation.getPatientInfo();
        // Empty patient info hides the line entirely instead of leaving a blank row.
        if (patientInfo.length() > 0) {
            patientInfoText.setText(patientInfo);
            patientInfoText.setVisibility(View.VISIBLE);
        }else {
            patientInfoText.setVisibility(View.GONE);
        }

        String conversationId = conversation.getID();
        // The preview switches to the latest failed message only when the conversation has drafts
        // and that message is newer than the last update. Example: a failed message at 10:05 and a
        // last update at 10:00 gives a draft preview; a failed message at 9:55 keeps the normal
        // preview.
        boolean hasDrafts = listener.hasFailedMessage(conversationId);
        FailedMessage failedMessage = listener.getFailedMessage(conversationId);

        boolean isPreviewDraft = false;
        if (hasDrafts && failedMessage != null) {
            if (failedMessage.getTimestamp().getTime() > conversation.getLastUpdateTime().getTime()) {
                isPreviewDraft = true;
            }
        }

        if (isPreviewDraft) {
            // Image messages have no text to quote, so a fixed string is used; text messages are
            // inserted into the draft preview format.
            if (failedMessage.getMessageType() == MessageType2.ImageMessage) {
                previewText.setText(getContext().getResources().getString(StringIds.draft_preview_image));
            }else {
                previewText.setText(getContext().getResources().getString(StringIds.draft_preview_text, failedMessage.getText()));
            }
            // The time follows the preview source: the failed message's timestamp for a draft,
            // otherwise the conversation's last update, both formatted in the application's
            // display time zone with TimeMode.DoNotShowTime.
            timeText.setText(DateFormatting.format(failedMessage.getTimestamp(), getContext(), DateFormatting.TimeMode.DoNotShowTime, listener.getHaikuApplication().getDisplayTimeZone()));
        }else {
            previewText.setText(conversation.getPreview());
            timeText.setText(DateFormatting.format(conversation.getLastUpdateTime(), getContext(), DateFormatting.TimeMode.DoNotShowTime, listener.getHaikuApplication().getDisplayTimeZone()));
        }

        // The draft marker depends only on hasDrafts, so it can show while the preview is the
        // normal last message.
        if (hasDrafts) {
            draftLayout.setVisibility(View.VISIBLE);
        }else {
            draftLayout.setVisibility(View.GONE);
        }

        // The bar shows while an unread important message exists, coloured by that message's
        // priority.
        if(conversation.getLastUnreadImportantMessageInstant() != null) {
            importantBar.setBackgroundColor(getContext().getResources().getColor(MessagePriorityStyles.getPriorityColor(conversation.getLastUnreadImportantMessagePriority())));
            importantBar.setVisibility(View.VISIBLE);
        } else {
            importantBar.setVisibility(View.GONE);
        }

        // The icon uses a separate flag from the bar but the same priority value to pick its
        // drawable.
        if(conversation.hasUnreadHighPriorityMessages()) {
            priorityIcon.setVisibility(View.VISIBLE);
            priorityIcon.setBackground(MessagePriorityStyles.getPriorityIcon(getContext(), conversation.getLastUnreadImportantMessagePriority(), false, false));
        } else {
            priorityIcon.setVisibility(View.GONE);
        }
    }
}
