/*
 * Binds one referral row in a message list. It also provides the text formatters that
 * ReferralsAdapter reuses for its tooltip, so the row and tooltip word priority, referrer and
 * triage the same way. FACTORY creates holders from an inflated row; the constructor looks up the
 * child views once, and bind fills them for each item.
 */
package com.brivitra.inbasket.referrals;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;

class ReferralViewHolder extends MessageListSection<ReferralSummary> {

    static String formatPriority(Context context, ReferralSummary summary) {
        return context.getString(InbasketResourceIds.PRIORITY_FORMAT, summary.getReferralPriority());
    }

    static String formatTriageDecision(Context context, ReferralSummary summary) {

        // getCommands returns the triage decision. When that is null or empty, the fixed "none"
        // string is shown instead of formatting an empty value.
        if(TextUtils.isEmpty(summary.getCommands()))
            return context.getString(InbasketResourceIds.TRIAGE_NONE);
        return context.getString(InbasketResourceIds.TRIAGE_FORMAT, summary.getCommands());
    }

    static String formatReferredBy(Context context, ReferralSummary summary) {
        return context.getString(InbasketResourceIds.REFERRED_BY_FORMAT, summary.getReferredBy());
    }

    /**
     * The only way to create a holder, since the constructor is private.
     */
    static final ViewHolderFactory<ReferralSummary> FACTORY
            = new ViewHolderFactory<ReferralSummary>() {
        @Override
        public MessageListSection<ReferralSummary> create(View root) {
            return new ReferralViewHolder(root);
        }
    };

    private TextView priorityText;
    private TextView patientNameText;
    private ImageView recipientStatusIcon;
    private TextView subjectText;
    private TextView referredByText;
    private TextView sentTimeText;
    private TextView triageText;
    private ImageView priorityIcon;

    @Override
    public void bind(ReferralSummary referralSummary, ListItemContext itemContext) {
        // Unlike the reminder row, the patient name is shown as given, with no default for an
        // empty value.
        patientNameText.setText(referralSummary.getPatientName());
        patientNameText.setTypeface(MessageIcons.getStatusTypeface(referralSummary.getRecipientStatus()));

        subjectText.setText(referralSummary.getSubject());
        sentTimeText.setText(referralSummary.getSentInstant());

        recipientStatusIcon.setImageResource(MessageIcons.getStatusIcon(referralSummary.getRecipientStatus()));
        priorityIcon.setImageResource(MessageIcons.getPriorityIcon(referralSummary.getPriority()));
        // The priority icon also gets a text description, worked out from the same priority value.
        priorityIcon.setContentDescription(MessageIcons.getPriorityDescription(referralSummary.getPriority(), getContext()));

        referredByText.setText(formatReferredBy(getContext(), referralSummary));
        priorityText.setText(formatPriority(getContext(), referralSummary));
        triageText.setText(formatTriageDecision(getContext(), referralSummary));

    }

    private ReferralViewHolder(View root) {
        super(root);
        // Each id must exist in the referral row layout, or the field is null and bind fails on
        // it.
        priorityText = (TextView) root.findViewById(InBasketIds.PRIORITY_TEXT);
        patientNameText = (TextView) root.findViewById(InBasketIds.PATIENT_NAME);
        recipientStatusIcon = (ImageView) root.findViewById(InBasketIds.RECIPIENT_STATUS_ICON);
        subjectText = (TextView) root.findViewById(InBasketIds.REFERRAL_SUBJECT);
        referredByText = (TextView) root.findViewById(InBasketIds.REFERRED_BY);
        sentTimeText = (TextView) root.findViewById(InBasketIds.SENT_TIME);
        triageText = (TextView) root.findViewById(InBasketIds.TRIAGE_TEXT);
        priorityIcon = (ImageView) root.findViewById(InBasketIds.PRIORITY_ICON);
    }

}
