/*
 * List adapter for patient-escalation messages. It gives the base adapter the row layout and the
 * view-holder factory used to build rows, and builds the tooltip preview for a single message.
 */
package com.brivitra.inbasket.patientescalation;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class PatientEscalationAdapter extends MessageListAdapter<PatientEscalationMessageSummary>
{
    /**
     * All options are passed straight to the base adapter.
     */
    public PatientEscalationAdapter(
            EpicSettings epicSettings,
            List<PatientEscalationMessageSummary> messageSummaries,
            boolean showHeader,
            boolean showFilterOption,
            boolean displayForMultipleMessageStates)
    {
        super(epicSettings, messageSummaries, showHeader, showFilterOption, displayForMultipleMessageStates);
    }

    /**
     * Every view type uses the same layout, so viewType is ignored.
     */
    @Override
    protected int getItemLayoutId(int viewType) {
        return InBasketLayouts.patient_escalation_list_item;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<PatientEscalationMessageSummary> getViewHolderFactory() {
        return PatientEscalationViewHolder.FACTORY;
    }

    /**
     * The title reuses the row's patient-name fallback, so a message without a name shows the
     * unknown-patient text in both places. The subtitle is the raw subject.
     */
    @Override
    protected TooltipBuilder buildTooltip(Context c, PatientEscalationMessageSummary msgSummary, ListItemContext listContext)
    {
        TooltipBuilder builder = new TooltipBuilder(c);
        builder.setTitle(PatientEscalationViewHolder.describePatientName(c, msgSummary, listContext));
        builder.setSubtitle(msgSummary.getSubject());
        return builder;
    }

}
