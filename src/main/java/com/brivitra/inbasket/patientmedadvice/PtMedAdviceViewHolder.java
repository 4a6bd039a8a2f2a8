/*
 * Binds one medical-advice summary into a list row: subject, patient line, sent time, a sender
 * line, a preview line, and the priority, attachment, responsible and status icons. The
 * constructor caches the views once, and bind sets every one of them on each call. The static
 * describe helpers build the responsible and baton-holder sender texts. PtMedAdviceAdapter's
 * tooltip also uses them, so the row and the tooltip show the same wording.
 */
package com.brivitra.inbasket.patientmedadvice;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;

class PtMedAdviceViewHolder extends MessageListSection<PtMedAdviceMessageSummary>
{
    /**
     * Stateless factory shared by every adapter of this type; it builds one holder per inflated
     * row.
     */
    static final ViewHolderFactory<PtMedAdviceMessageSummary> FACTORY = new ViewHolderFactory<PtMedAdviceMessageSummary>()
    {
        @Override
        public MessageListSection<PtMedAdviceMessageSummary> create(View i_ItemView)
        {
            return new PtMedAdviceViewHolder(i_ItemView);
        }
    };

    private ImageView responsibleIcon;
    private ImageView priorityIcon;
    private ImageView statusIcon;
    private ImageView attachmentIcon;
    private TextView sentTimeText;
    private TextView senderText;
    private TextView subjectText;
    private TextView recipientText;
    private TextView previewText;

    public PtMedAdviceViewHolder(View i_ItemView)
    {
        super(i_ItemView);
        responsibleIcon = (ImageView)i_ItemView.findViewById(InBasketIds.responsible_icon);
        priorityIcon = (ImageView)i_ItemView.findViewById(InBasketIds.priority_icon);
        statusIcon = (ImageView)i_ItemView.findViewById(InBasketIds.status_icon);
        attachmentIcon = (ImageView)i_ItemView.findViewById(InBasketIds.attachment_icon);
        recipientText = (TextView)i_ItemView.findViewById(InBasketIds.patient_line);
        sentTimeText = (TextView)i_ItemView.findViewById(InBasketIds.sent_time);
        senderText = (TextView)i_ItemView.findViewById(InBasketIds.sender_line);
        subjectText = (TextView)i_ItemView.findViewById(InBasketIds.subject);
        previewText = (TextView)i_ItemView.findViewById(InBasketIds.message_preview);
    }

    /**
     * A null or blank holder becomes the unassigned name before baton_holder_format is applied;
     * other values are only trimmed, so " A " becomes "A".
     */
    static String describeBatonHolder(Context context, PtMedAdviceMessageSummary item, ListItemContext listContext) {
        String batonHolder = item.getBatonHolder();

        if (batonHolder != null)
            batonHolder = batonHolder.trim();

        if (TextUtils.isEmpty(batonHolder))
            batonHolder = context.getString(listContext.getUnassignedNameRes());

        Resources res = context.getResources();
        return res.getString(InbasketResourceIds.baton_holder_format, batonHolder);
    }

    /**
     * Unlike describeBatonHolder, this trims without a null check, so the responsible name must be
     * non-null. A blank name becomes the unassigned name before the list context's responsible
     * format is applied.
     */
    static String describeResponsible(Context c, PtMedAdviceMessageSummary item, ListItemContext listContext) {
        String responsible = item.getResponsibleEntityName().trim();
        if (responsible.length() == 0)
            responsible = c.getString(listContext.getUnassignedNameRes());
        return String.format(c.getString(listContext.getResponsibleFormatRes()), responsible);
    }

    /**
     * Sets every view on each call so that a recycled holder keeps nothing from its previous row.
     */
    @Override
    public void bind(PtMedAdviceMessageSummary msgSummary, ListItemContext listContext)
    {
        subjectText.setText(msgSummary.getSubject());
        Typeface statusTypeface = MessageIcons.getStatusTypeface(msgSummary.getRecipientStatus());
        subjectText.setTypeface(statusTypeface, Typeface.NORMAL);
        // The patient line is the patient label, a space, then the display name. It falls back to
        // the patient name when the display name is null or empty, so label L with display name N
        // gives "L N".
        recipientText.setText(String.format("%s %s", getContext().getString(InbasketResourceIds.patient_label), !TextUtils.isEmpty(msgSummary.getPatientDisplayName()) ? msgSummary.getPatientDisplayName() : msgSummary.getPatientName()));
        sentTimeText.setText(msgSummary.getSentInstant());
        priorityIcon.setImageResource(MessageIcons.getPriorityIcon(msgSummary.getPriority()));
        // The attachment icon is hidden with GONE so it takes up no space, and its image is set
        // again each time it is shown.
        if (msgSummary.shouldDisplayAttachmentIcon())
        {
            attachmentIcon.setImageResource(DrawableRes.attachment);
            attachmentIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            attachmentIcon.setVisibility(View.GONE);
        }

//SHOW A RESPONSIBLE ICON IF THIS MESSAGE IS RESPONSIBLE FOR THIS USER AND IN THE RESPONSIBLE FOLDER
        if (listContext.isResponsibleFolder() && msgSummary.isUserResponsible())
        {
            responsibleIcon.setImageResource(DrawableRes.responsible);
        }
        else
        {
            responsibleIcon.setImageResource(0);
        }

        // The responsible folder is checked first, so even a pool message in that folder shows the
        // responsible name. The baton holder is shown only outside that folder, and only where the
        // list context shows tracked pool messages.
        if (listContext.isResponsibleFolder())
        {
//REPLACE "SENDER" WITH THE USER RESPONSIBLE FOR THIS MESSAGE IF WE ARE IN THE RESPONSIBLE FOLDER
            senderText.setText(describeResponsible(getContext(), msgSummary, listContext));
        }
        else if (msgSummary.isPoolMessage() && listContext.showsTrackedPoolMessages())
        {
//REPLACE "SENDER" WITH THE USER WHO HAS BATON FOR THIS POOL MESSAGE IF WE ARE IN ONE OF THE FOLDERS WHERE TRACKED POOL MESSAGES SHOUD APPEAR
            senderText.setText(describeBatonHolder(getContext(), msgSummary, listContext));
        }
        else
        {
//DEFAULT TO DISPLAYING THE SENDER NAME
            String sender = msgSummary.getSenderName();
            String senderTemplate = getContext().getString(listContext.getSenderFormatRes());
            senderText.setText(String.format(senderTemplate, sender));
        }

        // The list context decides which text fills the preview line: the message preview when
        // previews are shown, otherwise the legacy snippet.
        previewText.setText(listContext.showsMessagePreview() ? msgSummary.getMessagePreview() : msgSummary.getLegacySnippet());
        statusIcon.setImageResource(MessageIcons.getStatusIcon(msgSummary.getRecipientStatus()));
    }

}
