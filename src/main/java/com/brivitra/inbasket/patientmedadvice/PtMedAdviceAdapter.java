/*
 * List adapter for medical-advice messages. It gives the base adapter the row layout and the
 * view-holder factory, and builds a tooltip preview. The tooltip's sender detail uses the same
 * three-way choice as the row's sender line and reuses the holder's describe helpers.
 */
package com.brivitra.inbasket.patientmedadvice;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class PtMedAdviceAdapter extends MessageListAdapter<PtMedAdviceMessageSummary>
{

    public PtMedAdviceAdapter(EpicSettings epicSettings,
                                  List<PtMedAdviceMessageSummary> messageSummaries,
                                  boolean showHeader,
                                  boolean showFilters,
                                  boolean displayForMultipleMessageStates)
    {
        super(epicSettings, messageSummaries, showHeader, showFilters, displayForMultipleMessageStates);
    }

    /**
     * One layout serves every view type.
     */
    @Override
    protected int getItemLayoutId(int viewType)
    {
        return InBasketLayouts.pt_med_advice_list_item;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<PtMedAdviceMessageSummary> getViewHolderFactory()
    {
        return PtMedAdviceViewHolder.FACTORY;
    }

    /**
     * The title is the subject, followed by a labelled patient value that uses the same
     * display-name fallback as the row.
     */
    @Override
    protected TooltipBuilder buildTooltip(Context c, PtMedAdviceMessageSummary msgSummary, ListItemContext listContext)
    {
        TooltipBuilder builder = new TooltipBuilder(c);
        builder.setTitle(msgSummary.getSubject());
        builder.addLabeledValue(c.getString(InbasketResourceIds.patient_label), !TextUtils.isEmpty(msgSummary.getPatientDisplayName()) ? msgSummary.getPatientDisplayName() : msgSummary.getPatientName());

        // The order matters: responsible folder first, then tracked pool messages, then the
        // formatted sender. This matches bind, so the tooltip and the row always agree. Each
        // detail is added with a null label.
        if (listContext.isResponsibleFolder())
        {
            builder.addDetail(null, PtMedAdviceViewHolder.describeResponsible(c, msgSummary, listContext));
        }
        else if (msgSummary.isPoolMessage() && listContext.showsTrackedPoolMessages())
        {
            builder.addDetail(null, PtMedAdviceViewHolder.describeBatonHolder(c, msgSummary, listContext));
        }
        else
        {
            String sender = msgSummary.getSenderName();
            String senderTemplate = c.getString(listContext.getSenderFormatRes());
            builder.addDetail(null, String.format(senderTemplate, sender));
        }
        return builder;
    }

}
