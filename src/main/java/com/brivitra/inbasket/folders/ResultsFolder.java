/*
 * Describes the results folder type, offered only in AppType.Haiku. It keeps both list-loading
 * paths, with a legacy and a new response class. Two separate server capabilities make the
 * choices: BASE_2015 picks the list path and IB_RESULT_MSG_E4C picks the summary format. Messages
 * are listed through ResultsListAdapter and opened in ResultsSummaryFragment.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.results.ResultsLegacyMessageListResponse;
import com.brivitra.inbasket.results.ResultsListAdapter;
import com.brivitra.inbasket.results.ResultsMessageListResponse;
import com.brivitra.inbasket.results.ResultsSummaryFragment;
import com.brivitra.util.CapabilityProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ResultsFolder extends AbstractMessageType
{
	@Override
	public String getID()
	{
		return "8";
	}

	@Override
	public Set<AppType> getSupportedApps()
	{
		return new HashSet<>(Collections.singletonList(AppType.Haiku));
	}

	@Override
	public int getIconResourceID()
	{
		return DrawableRes.resultsIcon;
	}

	@Override
	public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass()
	{
		return ResultsLegacyMessageListResponse.class;
	}

	@Override
	public Class<? extends LoadMessageList.Response> getMessageListResponseClass()
	{
		return ResultsMessageListResponse.class;
	}

	@Override
	public Class<? extends MessageListAdapter> getMessageListAdapterClass()
	{
		return ResultsListAdapter.class;
	}

	@Override
	public Class<? extends BaseMessageFragment> getMessageViewFragmentClass()
	{
		return ResultsSummaryFragment.class;
	}

	@Override
	public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities)
	{
		// Example: a server with BASE_2015 but without IB_RESULT_MSG_E4C loads lists the new way
		// but still gets Legacy summaries, because the two checks are independent.
		return capabilities.hasCapability(HaikuCapability.IB_RESULT_MSG_E4C) ? MessageSummaryLoadingType.GenericReport : MessageSummaryLoadingType.Legacy;
	}

	@Override
	public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities)
	{
		return capabilities.hasCapability(HaikuCapability.BASE_2015);
	}

	@Override
	public HaikuCapability getCapabilityToEnableFolder()
	{
		// Returns null rather than a capability, unlike RxRequestFolder and ReferralsFolder, which
		// each name one.
		return null;
	}

}
