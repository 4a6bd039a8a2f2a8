/*
 * Binds one patient reminder row in a message list. The shared FACTORY builds a holder from an
 * inflated row view; the constructor looks up each child view once, and bind fills them for every
 * item. The patient name falls back to a default string from the list context. Overdue styling
 * applies only when the context asks for highlighting and the item is overdue.
 */
package com.brivitra.inbasket.patientreminder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.inbasket.InBasketColors;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;
import com.brivitra.inbasket.DrawableRes;

class PatientReminderViewHolder extends MessageListSection<PatientReminderSummary> {

    /**
     * The constructor is private, so adapters can only get holders through this single factory
     * instance.
     */
    static final ViewHolderFactory<PatientReminderSummary> FACTORY
            = new ViewHolderFactory<PatientReminderSummary>() {
        @Override
        public MessageListSection<PatientReminderSummary> create(View root) {
            return new PatientReminderViewHolder(root);
        }
    };

    private ImageView priorityIcon;
    private TextView patientNameText;
    private ImageView recipientStatusIcon;

    private TextView subjectText;
    private TextView sentTimeText;
    private ImageView overdueIcon;
    private TextView actionDueText;

    protected static String getPatientNameOrDefault(Context context, PatientReminderSummary messageSummary,
                                                    ListItemContext itemContext) {
        String patientName = messageSummary.getPatientName();
        // A null or empty name uses the context's default name resource. PatientReminderAdapter
        // reuses this method for its tooltip title, so the row and the tooltip show the same text.
        return TextUtils.isEmpty(patientName) ? context.getString(itemContext.getUnknownPatientRes()) : patientName;
    }

    @Override
    public void bind(PatientReminderSummary item, ListItemContext itemContext) {
        patientNameText.setText(getPatientNameOrDefault(getContext(), item, itemContext));
        patientNameText.setTypeface(MessageIcons.getStatusTypeface(item.getRecipientStatus()));

        subjectText.setText(item.getSubject());
        sentTimeText.setText(item.getSentInstant());
        actionDueText.setText(item.getActionDue());

        recipientStatusIcon.setImageResource(MessageIcons.getStatusIcon(item.getRecipientStatus()));
        priorityIcon.setImageResource(MessageIcons.getPriorityIcon(item.getPriority()));
        // Both branches set the icon and the colour, so a recycled row that was overdue before
        // gets reset. Image resource 0 clears the icon.
        if (itemContext.showOverdueIndicators() && item.isOverdue()) {
            overdueIcon.setImageResource(DrawableRes.OVERDUE_ICON);
            actionDueText.setTextColor(getContext().getResources().getColor(InBasketColors.OVERDUE_COLOR));
        } else {
            overdueIcon.setImageResource(0);
            actionDueText.setTextColor(getContext().getResources().getColor(InBasketColors.DEFAULT_COLOR));
        }
    }

    private PatientReminderViewHolder(View root) {
        super(root);

        // The row layout must contain every one of these ids; if one is missing, findViewById
        // leaves that field null and bind fails on it.
        priorityIcon = (ImageView) root.findViewById(InBasketIds.PRIORITY_ICON);
        patientNameText = (TextView) root.findViewById(InBasketIds.PATIENT_NAME);
        recipientStatusIcon = (ImageView) root.findViewById(InBasketIds.RECIPIENT_STATUS_ICON);
        subjectText = (TextView) root.findViewById(InBasketIds.REMINDER_SUBJECT);
        sentTimeText = (TextView) root.findViewById(InBasketIds.SENT_TIME);
        overdueIcon = (ImageView) root.findViewById(InBasketIds.OVERDUE_ICON);
        actionDueText = (TextView) root.findViewById(InBasketIds.ACTION_DUE);
    }

}
