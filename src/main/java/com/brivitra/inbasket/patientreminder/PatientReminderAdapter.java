/*
 * Gives the shared message list adapter the patient reminder row layout and view holder factory.
 * It also builds a reminder tooltip: the patient name, or its default, as title, followed by
 * sender, subject and due-text lines.
 */
package com.brivitra.inbasket.patientreminder;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class PatientReminderAdapter extends MessageListAdapter<PatientReminderSummary> {

    public PatientReminderAdapter(EpicSettings settings, List<PatientReminderSummary> messages, boolean selectable,
                                  boolean showingPatientName, boolean highlightOverdue) {
        super(settings, messages, selectable, showingPatientName, highlightOverdue);
    }

    @Override
    protected int getItemLayoutId(int position) {
        // Every position uses the same layout, so the position is ignored.
        return InBasketLayouts.PATIENT_REMINDER;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<PatientReminderSummary> getViewHolderFactory() {
        return PatientReminderViewHolder.FACTORY;
    }

    @Override
    protected TooltipBuilder buildTooltip(Context context, PatientReminderSummary item, ListItemContext itemContext) {
        TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
        tooltipBuilder.setTitle(PatientReminderViewHolder.getPatientNameOrDefault(context, item, itemContext));
        // The context's sender format resource receives the sender name as its only argument.
        tooltipBuilder.addLine(String.format(context.getString(itemContext.getSenderFormatRes()), item.getSenderName()));
        tooltipBuilder.addLine(item.getSubject());
        tooltipBuilder.addLine(item.getActionDue());
        return tooltipBuilder;
    }

}
