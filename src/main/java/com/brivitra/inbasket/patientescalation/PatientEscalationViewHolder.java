/*
 * Binds one patient-escalation summary into a list row showing the patient name, subject, sent
 * time, and status and priority icons. The constructor is private, so FACTORY is the only way to
 * build a holder. describePatientName is shared with the adapter's tooltip, so the row and the
 * tooltip show the same name fallback.
 */
package com.brivitra.inbasket.patientescalation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;

class PatientEscalationViewHolder extends MessageListSection<PatientEscalationMessageSummary>
{
    static final ViewHolderFactory<PatientEscalationMessageSummary> FACTORY = new ViewHolderFactory<PatientEscalationMessageSummary>()
    {
        @Override
        public MessageListSection<PatientEscalationMessageSummary> create(View i_ItemView)
        {
            return new PatientEscalationViewHolder(i_ItemView);
        }
    };

    private ImageView priorityIcon;
    private TextView patientNameText;
    private ImageView statusIcon;
    private TextView subjectText;
    private TextView sentTimeText;

    /**
     * View lookups happen once here, and bind reuses them for every row this holder shows.
     */
    private PatientEscalationViewHolder(View i_ItemView) {
        super(i_ItemView);

        priorityIcon = (ImageView)i_ItemView.findViewById(InBasketIds.priority_icon);
        patientNameText = (TextView)i_ItemView.findViewById(InBasketIds.patient_name);
        statusIcon = (ImageView)i_ItemView.findViewById(InBasketIds.status_icon);
        subjectText = (TextView)i_ItemView.findViewById(InBasketIds.subject);
        sentTimeText = (TextView)i_ItemView.findViewById(InBasketIds.sent_instant);
    }

    /**
     * Returns the summary's patient name, or the list context's unknown-patient string when the
     * name is null or empty. A name that is only whitespace is returned unchanged.
     */
    protected static String describePatientName(Context c, PatientEscalationMessageSummary summary, ListItemContext listContext) {
        String patientName = summary.getPatientName();
        if(TextUtils.isEmpty(patientName))
            patientName = c.getString(listContext.getUnknownPatientRes());
        return patientName;
    }


    /**
     * Every view is set on each call because the holder is reused across rows. Unlike the
     * patient-call row, setTypeface is called here without a style argument.
     */
    @Override
    public void bind(final PatientEscalationMessageSummary msgSummary, ListItemContext listContext)
    {
        patientNameText.setText(describePatientName(getContext(), msgSummary, listContext));
        Typeface statusTypeface = MessageIcons.getStatusTypeface(msgSummary.getRecipientStatus());
        patientNameText.setTypeface(statusTypeface);
        subjectText.setText(msgSummary.getSubject());
        sentTimeText.setText(msgSummary.getSentInstant());
        statusIcon.setImageResource(MessageIcons.getStatusIcon(msgSummary.getRecipientStatus()));
        int priorityResource = MessageIcons.getPriorityIcon(msgSummary.getPriority());
        priorityIcon.setImageResource(priorityResource);
    }

}
