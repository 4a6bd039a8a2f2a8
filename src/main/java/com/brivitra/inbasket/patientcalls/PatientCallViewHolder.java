/*
 * Binds one patient-call summary into a list row. The constructor looks up the row's views once by
 * id, and bind fills all of them each time the holder is reused for another row. Bind picks one of
 * three forms for the sender line, and the static describe helpers build the responsible and
 * baton-holder texts through the list context's string resources. FACTORY is how the list adapter
 * turns an inflated row view into one of these holders.
 */
package com.brivitra.inbasket.patientcalls;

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

class PatientCallViewHolder extends MessageListSection<PatientCallsSummary>
{
    /**
     * Shared, stateless factory; each call wraps the given row view in a new holder.
     */
    static final ViewHolderFactory<PatientCallsSummary> FACTORY = new ViewHolderFactory<PatientCallsSummary>()
    {
        @Override
        public MessageListSection<PatientCallsSummary> create(View i_ItemView)
        {
            return new PatientCallViewHolder(i_ItemView);
        }
    };
    /**
     * Row views are cached once by the constructor, so bind does no id lookups.
     */
    private ImageView priorityIcon;
    private TextView patientNameText;
    private TextView sentTimeText;
    private ImageView statusIcon;
    private TextView reasonText;
    private TextView senderText;
    private ImageView responsibleIcon;
    private TextView callDateText;

    public PatientCallViewHolder(View i_ItemView)
    {
        super(i_ItemView);

        priorityIcon = (ImageView)i_ItemView.findViewById(InBasketIds.priority_icon);
        patientNameText = (TextView)i_ItemView.findViewById(InBasketIds.patient_name);
        sentTimeText = (TextView)i_ItemView.findViewById(InBasketIds.sent_time);
        statusIcon = (ImageView)i_ItemView.findViewById(InBasketIds.status_icon);
        reasonText = (TextView)i_ItemView.findViewById(InBasketIds.reason_for_call);
        senderText = (TextView)i_ItemView.findViewById(InBasketIds.sender_name);
        responsibleIcon = (ImageView)i_ItemView.findViewById(InBasketIds.responsible_icon);
        callDateText = (TextView)i_ItemView.findViewById(InBasketIds.call_date);
    }

    /**
     * Trims the baton holder and falls back to the list context's unassigned name when it is null,
     * empty or only whitespace, then fills baton_holder_format. For example, a holder of "  "
     * trims to "", so the unassigned name is used instead.
     */
    static String describeBatonHolder(Context context, PatientCallsSummary item, ListItemContext listContext) {
        String batonHolder = item.getBatonHolder();

        if (batonHolder != null)
            batonHolder = batonHolder.trim();

        if (TextUtils.isEmpty(batonHolder))
            batonHolder = context.getString(listContext.getUnassignedNameRes());

        Resources res = context.getResources();
        return res.getString(InbasketResourceIds.baton_holder_format, batonHolder);
    }

    /**
     * Wraps the raw call date-time string in call_date_format; bind builds the same text inline.
     */
    static String describeCallDate(Context context, PatientCallsSummary item) {
        return context.getResources().getString(InbasketResourceIds.call_date_format, item.getCallDateTime());
    }

    /**
     * A null or empty reason gets the fixed no-reason string. Any other reason, including one that
     * is only whitespace, goes into reason_for_call_format.
     */
    static String describeReason(Context context, PatientCallsSummary item) {
        if (TextUtils.isEmpty(item.getReasonForCall())) {
            return context.getResources().getString(InbasketResourceIds.no_reason_for_call);
        }

        String reason = item.getReasonForCall();

        return context.getResources().getString(InbasketResourceIds.reason_for_call_format, reason);
    }

    /**
     * Trims the responsible name before checking it, so the name must not be null. A blank name
     * becomes the unassigned name, and the result is formatted with the list context's responsible
     * format.
     */
    static String describeResponsible(Context context, PatientCallsSummary item, ListItemContext listContext) {
        String responsibleForDescription;
        String responsible = item.getResponsibleEntityName().trim();
        if (TextUtils.isEmpty(responsible))
            responsible = context.getString(listContext.getUnassignedNameRes());
        responsibleForDescription = responsible;
        return String.format(context.getString(listContext.getResponsibleFormatRes()), responsibleForDescription);
    }

    /**
     * Sets every view on each call, including clearing the responsible icon with resource 0,
     * because a recycled holder still shows the previous row's values.
     */
    @Override
    public void bind(PatientCallsSummary msgSummary, ListItemContext listContext)
    {
        Context context = itemView.getContext();
        patientNameText.setText(msgSummary.getPatientName());
        sentTimeText.setText(msgSummary.getSentInstant());
        int priorityResource = MessageIcons.getPriorityIcon(msgSummary.getPriority());
        priorityIcon.setImageResource(priorityResource);
        statusIcon.setImageResource(MessageIcons.getStatusIcon(msgSummary.getRecipientStatus()));
        Typeface statusTypeface = MessageIcons.getStatusTypeface(msgSummary.getRecipientStatus());
        // The patient name's typeface follows the recipient status, applied with NORMAL style.
        patientNameText.setTypeface(statusTypeface, Typeface.NORMAL);

//SHOW A RESPONSIBLE ICON IF THIS MESSAGE IS RESPONSIBLE FOR THIS USER AND IN THE RESPONSIBLE FOLDER
        if (listContext.isResponsibleFolder() && msgSummary.isUserResponsible())
            responsibleIcon.setImageResource(DrawableRes.responsible);
        else
            responsibleIcon.setImageResource(0);

        // Exactly one sender form is chosen. The responsible-folder test comes first, so a pool
        // message shown in that folder still shows the responsible name rather than the baton
        // holder.
        if (listContext.isResponsibleFolder()) {
//REPLACE "SENDER" WITH THE USER RESPONSIBLE FOR THIS MESSAGE IF WE ARE IN THE RESPONSIBLE FOLDER
            senderText.setText(describeResponsible(context, msgSummary, listContext));
        } else if (msgSummary.isPoolMessage() && listContext.showsTrackedPoolMessages()) {
//REPLACE "SENDER" WITH THE USER WHO HAS BATON FOR THIS POOL MESSAGE IF WE ARE IN ONE OF THE FOLDERS WHERE TRACKED POOL MESSAGES SHOUD APPEAR
            senderText.setText(describeBatonHolder(context, msgSummary, listContext));
        } else {
//DEFAULT TO DISPLAYING THE SENDER NAME
            String sender = msgSummary.getSenderName();
            // The sender template comes from the list context, so each folder decides how the
            // sender name is worded.
            String senderTemplate = context.getString(listContext.getSenderFormatRes());
            senderText.setText(String.format(senderTemplate, sender));
        }

        reasonText.setText(describeReason(context, msgSummary));
        // Gives the same text as describeCallDate.
        String callDate = msgSummary.getCallDateTime();
        callDateText.setText(context.getResources().getString(InbasketResourceIds.call_date_format, callDate));
    }
}
