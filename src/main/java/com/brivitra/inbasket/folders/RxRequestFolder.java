/*
 * Describes the RxRequest folder type, offered only in AppType.Haiku, which always loads its
 * message list the legacy way. Lists are parsed with RXRequestLegacyMessageListResponse and shown
 * with RxRequestListAdapter. It is the only folder here that also supplies a host fragment,
 * RxReportFragment, alongside its per-message RxRequestMessageFragment. Summary loading switches
 * to E4C when RXR_REFUSE_SECURITY is reported, and the folder is gated by LIMITED_ORDERING.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.InBasketHostFragment;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.rxrequest.RXRequestLegacyMessageListResponse;
import com.brivitra.inbasket.rxrequest.RxReportFragment;
import com.brivitra.inbasket.rxrequest.RxRequestListAdapter;
import com.brivitra.inbasket.rxrequest.RxRequestMessageFragment;
import com.brivitra.util.CapabilityProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RxRequestFolder extends AbstractMessageType
{
	@Override
	public String getID()
	{
		return "32";
	}

	@Override
	public Set<AppType> getSupportedApps()
	{
		// A new single-element HashSet is built on each call, so the returned set is never shared
		// between callers.
		return new HashSet<>(Collections.singletonList(AppType.Haiku));
	}

	@Override
	public int getIconResourceID()
	{
		return DrawableRes.rxRequestIcon;
	}

	@Override
	public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass()
	{
		return RXRequestLegacyMessageListResponse.class;
	}

	@Override
	public Class<? extends LoadMessageList.Response> getMessageListResponseClass()
	{
		// No new-style response class is given, which matches isUsingNewMessageListLoading below
		// always returning false.
		return null;
	}

	@Override
	public Class<? extends MessageListAdapter> getMessageListAdapterClass()
	{
		return RxRequestListAdapter.class;
	}

	@Override
	public Class<? extends BaseMessageFragment> getMessageViewFragmentClass()
	{
		return RxRequestMessageFragment.class;
	}

	@Override
	public Class<? extends InBasketHostFragment> getMessageHostFragmentClass()
	{
		return RxReportFragment.class;
	}

	@Override
	public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities)
	{
		// Unlike the folders that choose GenericReport, this capability selects E4C; without it,
		// Legacy is used.
		return capabilities.hasCapability(HaikuCapability.RXR_REFUSE_SECURITY) ? MessageSummaryLoadingType.E4C : MessageSummaryLoadingType.Legacy;
	}

	@Override
	public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities)
	{
		return false;
	}

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.LIMITED_ORDERING;
    }
}
