/*
 * Adapts a list of PatientCallsSummary items for the message list. Every row uses one layout and
 * PatientCallsItemHolder's factory whatever its type index, and createTooltip builds each row's
 * detail tooltip from the summary and the list's display settings.
 */
package com.brivitra.inbasket.patientcalls;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class PatientCallsListAdapter extends MessageListAdapter<PatientCallsSummary>
{

	public PatientCallsListAdapter(EpicSettings settings,List<PatientCallsSummary> values,boolean showBatonHolder,boolean showResponsible,boolean forwardEnabled)
	{
		super(settings,values,showBatonHolder,showResponsible,forwardEnabled);
	}

	@Override
	protected int getItemLayoutId(int typeIndex)
	{
		
		// typeIndex is ignored, so all rows share one layout.
		return InBasketLayouts.patient_calls_list_item;
	}

	@Override
	protected MessageListSection.ViewHolderFactory<PatientCallsSummary> getViewHolderFactory()
	{
		
		return PatientCallViewHolder.FACTORY;
	}

	@Override
	protected TooltipBuilder buildTooltip(Context ctx,PatientCallsSummary messageSummary,ListItemContext context)
	{

			// Tooltip lines, in order: patient name as title, reason, sender, then responsible or
			// baton holder, then call date and recipient type.
			String messageFrom=ctx.getResources().getString(InbasketResourceIds.message_from_format,messageSummary.getSenderName());
			TooltipBuilder tooltip=new TooltipBuilder(ctx);
			tooltip.setTitle(messageSummary.getPatientName());
			tooltip.addLine(null,PatientCallViewHolder.describeReason(ctx,messageSummary));
			tooltip.addLine(null,messageFrom);
			// Responsible wins over baton holder. The baton holder line appears only when the
			// responsible line does not, and only for pool messages, so an individual message with
			// showResponsible off gets neither line.
			if(context.isResponsibleFolder())
			{
				tooltip.addLine(null,PatientCallViewHolder.describeResponsible(ctx,messageSummary,context));
			}
			else if(messageSummary.isPoolMessage()&&context.showsTrackedPoolMessages())
			{
				tooltip.addLine(null,PatientCallViewHolder.describeBatonHolder(ctx,messageSummary,context));
			}
			
			tooltip.addLine(null,PatientCallViewHolder.describeCallDate(ctx,messageSummary));
			// The only labelled line; its value says pool or individual based on isPoolMessage.
			tooltip.addLine(ctx.getString(InbasketResourceIds.recipient_type_label),ctx.getString(messageSummary.isPoolMessage()?InbasketResourceIds.pool_recipient_type:InbasketResourceIds.individual_recipient_type));
			return tooltip;
	}

}
