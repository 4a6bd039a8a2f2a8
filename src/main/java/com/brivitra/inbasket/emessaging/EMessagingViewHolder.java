/*
 * Binds one eMessaging summary to the text and icon views of a list row. The constructor is
 * private, so the adapter gets instances only through the shared factory. The constructor looks up
 * each child view once, and bind later fills those views for whichever summary the row shows. The
 * two static text builders are also used by the adapter's tooltip, so the row and the tooltip word
 * the patient line the same way.
 */
package com.brivitra.inbasket.emessaging;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;
import com.brivitra.inbasket.R;

/**
 * ViewHolder pattern class for EMessagingSummary list items.
 */
class EMessagingViewHolder extends MessageListSection<EMessagingSummary> {

    /**
     * One stateless factory is reused for every row. Outside this class it is the only way to
     * create a holder, because the constructor is private.
     */
    static final ViewHolderFactory<EMessagingSummary> FACTORY =
            new ViewHolderFactory<EMessagingSummary>() {
                @Override
                public MessageListSection<EMessagingSummary> create(View itemView) {
                    return new EMessagingViewHolder(itemView);
                }
            };

    private TextView subtypeText;
    private ImageView priorityIcon;
    private TextView patientText;
    private ImageView statusIcon;
    private TextView subjectText;
    private TextView dateText;

    /**
     * Returns the patient name in the label format. TextUtils.isEmpty treats null and "" alike, so
     * either one gives the settings' placeholder string instead.
     */
    protected static String buildPatientText(Context context,
                                             EMessagingSummary msgSum,
                                             ListItemContext settings) {
        final String patName = msgSum.getPatientName();
        if (TextUtils.isEmpty(patName)) {
            // no patient name; use the default text from the settings
            return context.getString(settings.getUnknownPatientRes());
        }

        // We fill the Patient's name in for the Patient label
        return context.getResources().getString(R.string.ib_patient_label_format, patName);
    }

    /**
     * Formats getSubject, not getEMessageSubject, into the ib_format_subject pattern.
     */
    protected static String buildSubjectText(Context context, EMessagingSummary msgSum) {
        return context.getResources().getString(R.string.ib_format_subject, msgSum.getSubject());
    }

    @Override
    public void bind(EMessagingSummary msgSum, ListItemContext settings) {
        subtypeText.setText(msgSum.getTypeInfo());
        // The subtype text gets a typeface chosen from the recipient status, so how this line is
        // styled follows the status.
        final Typeface tf = MessageIcons.getStatusTypeface(msgSum.getRecipientStatus());
        subtypeText.setTypeface(tf);

        patientText.setText(buildPatientText(getContext(), msgSum, settings));

        // The row shows getEMessageSubject here, while the adapter's tooltip shows getSubject through
        // buildSubjectText.
        subjectText.setText(msgSum.getEMessageSubject());

        dateText.setText(msgSum.getSentInstant());

        statusIcon.setImageResource(MessageIcons.getStatusIcon(msgSum.getRecipientStatus()));

        priorityIcon.setImageResource(MessageIcons.getPriorityIcon(msgSum.getPriority()));
    }

    /**
     * Each id must exist in the layout from the adapter's getLayoutId. findViewById returns null
     * for a missing id, and bind would then throw on that field.
     */
    private EMessagingViewHolder(View view) {
        super(view);

        subtypeText = (TextView) view.findViewById(R.id.textViewSubtype);
        priorityIcon = (ImageView) view.findViewById(R.id.priorityIcon);
        patientText = (TextView) view.findViewById(R.id.textViewPatientName);
        statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
        subjectText = (TextView) view.findViewById(R.id.textViewSubject);
        dateText = (TextView) view.findViewById(R.id.textViewSentDate);
    }

}
