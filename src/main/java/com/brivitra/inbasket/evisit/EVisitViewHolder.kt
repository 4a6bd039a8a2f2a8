/*
 * Binds one eVisit summary to a list row. The row shows priority and status icons, the patient
 * name styled by recipient status, the sent date, the subject, the responsible person with an
 * optional icon, and the location. Child views are looked up once, as properties, when the holder
 * is created, and bind fills them for each summary. The adapter gets holders through the Factory
 * singleton.
 */
package com.brivitra.inbasket.evisit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.R;

internal class EVisitViewHolder(view: View) :
        MessageListSection<EVisitSummary>(view) {

    /**
     * This is a Kotlin object, so Java code reaches it as Factory.INSTANCE.
     */
    object Factory : MessageListSection.ViewHolderFactory<EVisitSummary> {
        override fun create(itemView: View) = EVisitViewHolder(itemView)
    }

    private val priorityIcon = view.findViewById<ImageView>(R.id.priorityIcon)!!
    private val patientText = view.findViewById<TextView>(R.id.textViewPatient)!!
    private val dateText = view.findViewById<TextView>(R.id.textViewDate)!!
    private val statusIcon = view.findViewById<ImageView>(R.id.statusIcon)!!
    private val subjectText = view.findViewById<TextView>(R.id.textViewSubject)!!
    private val responsibleText = view.findViewById<TextView>(R.id.textViewResponsible)!!
    private val responsibleIcon = view.findViewById<ImageView>(R.id.responsibleIcon)!!
    private val locationText = view.findViewById<TextView>(R.id.textViewLocation)!!

    override fun bind(summary: EVisitSummary, settings: ListItemContext) {
        val context: Context = itemView.context

        priorityIcon.setImageResource(MessageIcons.getPriorityIcon(summary.priority))

        patientText.text = summary.patientName

        // Passing Typeface.NORMAL applies the chosen typeface as it is and clears any synthetic
        // bold or italic skew on the view.
        patientText.setTypeface(MessageIcons.getStatusTypeface(summary.recipientStatus), Typeface.NORMAL)

        dateText.text = summary.getSentInstant()

        statusIcon.setImageResource(MessageIcons.getStatusIcon(summary.recipientStatus))

        // The subject is substituted into the ib_format_subject pattern with String.format.
        subjectText.text = String.format(context.getString(R.string.ib_format_subject),
                summary.getSubject())

        // isEmpty is called on responsibleName directly, so the name is expected to be non-null.
        // An empty name is replaced by the settings' empty-responsibility text, and the result
        // then fills the settings' header format.
        val isEmptyString = summary.responsibleName.isEmpty()

        val responsibleLabel =
                if (isEmptyString) context.getString(settings.unassignedNameRes)
                else summary.responsibleName

        responsibleText.text = String.format(
                context.getString(settings.responsibleFormatRes),
                responsibleLabel)

        responsibleIcon.setImageResource(R.drawable.ib_responsible)

        // The icon is visible only when responsibility equals the enum value that
        // getResponsibilityFromInt maps from 3. Any other value sets GONE, which also gives up the
        // icon's layout space.
        if (summary.responsibility == MessageSummary.Responsibility.getResponsibilityFromInt(3)) {
            responsibleIcon.visibility = View.VISIBLE
        } else {
            responsibleIcon.visibility = View.GONE
        }

        // An empty location falls back to the ib_no_location string, and either value then fills
        // the patient-location format.
        val locationLabel = if (summary.locationLabel.isEmpty()) {
            context.getString(R.string.ib_no_location)
        } else {
            summary.locationLabel
        }

        locationText.text = String.format(
                context.getString(R.string.ib_format_patient_location),
                locationLabel)
    }

}
