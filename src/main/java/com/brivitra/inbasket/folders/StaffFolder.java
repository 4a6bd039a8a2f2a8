/*
 * Describes the staff message folder type, offered in both AppType.Haiku and AppType.Rover. Like
 * ResultsFolder, it keeps two list-loading paths and two summary formats, each chosen by its own
 * capability. BASE_2015 turns on the new list response, StaffMessageListResponse, and IB_REPORTS
 * turns on GenericReport summaries. Rows go through StaffMessageListAdapter, and an opened message
 * shows in StaffMessageDetailFragment.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.staff.StaffLegacyMessageListResponse;
import com.brivitra.inbasket.staff.StaffMessageDetailFragment;
import com.brivitra.inbasket.staff.StaffMessageListAdapter;
import com.brivitra.inbasket.staff.StaffMessageListResponse;
import com.brivitra.util.CapabilityProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StaffFolder extends AbstractMessageType
{
	@Override
	public String getID()
	{
		return "1";
	}

	@Override
	public Set<AppType> getSupportedApps()
	{
		// A new HashSet is copied from the fixed two-element list on each call, so the returned
		// set is mutable and not shared between calls.
		return new HashSet<>(Arrays.asList(AppType.Haiku, AppType.Rover));
	}

	@Override
	public int getIconResourceID()
	{
		return DrawableRes.staffIcon;
	}

	@Override
	public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass()
	{
		return StaffLegacyMessageListResponse.class;
	}

	@Override
	public Class<? extends LoadMessageList.Response> getMessageListResponseClass()
	{
		return StaffMessageListResponse.class;
	}

	@Override
	public Class<? extends MessageListAdapter> getMessageListAdapterClass()
	{
		return StaffMessageListAdapter.class;
	}

	@Override
	public Class<? extends BaseMessageFragment> getMessageViewFragmentClass()
	{
		return StaffMessageDetailFragment.class;
	}

	@Override
	public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities)
	{
		// This is gated by IB_REPORTS, not BASE_2015, so a server can have new list loading with
		// Legacy summaries, or the reverse.
		return capabilities.hasCapability(HaikuCapability.IB_REPORTS) ? MessageSummaryLoadingType.GenericReport : MessageSummaryLoadingType.Legacy;
	}

	@Override
	public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities)
	{
		return capabilities.hasCapability(HaikuCapability.BASE_2015);
	}

}
