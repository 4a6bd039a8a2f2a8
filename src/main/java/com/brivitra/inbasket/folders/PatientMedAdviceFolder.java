/*
 * Describes one in-basket folder type to the shared folder code by answering fixed lookups: a
 * string ID, an icon, the apps it appears in, and the classes used to parse message lists, show
 * rows and display a message. Two answers depend on the server. When the capability provider
 * reports IB_PT_MED_UPDATED_REPORT, this folder uses the new list loading and GenericReport
 * summaries; otherwise it uses the legacy path for both.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.patientmedadvice.MedAdviceFragment;
import com.brivitra.inbasket.patientmedadvice.PtMedAdviceAdapter;
import com.brivitra.inbasket.patientmedadvice.PtMedAdviceLegacyMessageListResponse;
import com.brivitra.inbasket.patientmedadvice.PtMedAdviceMessageListResponse;
import com.brivitra.util.CapabilityProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PatientMedAdviceFolder extends AbstractMessageType
{
	@Override
	public String getID()
	{
		return "54";
	}

	@Override
	public Set<AppType> getSupportedApps()
	{
		// A new HashSet holding AppType.Haiku and AppType.Rover is built on every call, so callers
		// never share one mutable set.
		return new HashSet<>(Arrays.asList(AppType.Haiku, AppType.Rover));
	}

	@Override
	public int getIconResourceID()
	{
		return DrawableRes.ptMedAdviceIcon;
	}

	@Override
	public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass()
	{
		return PtMedAdviceLegacyMessageListResponse.class;
	}

	@Override
	public Class<? extends MessageListAdapter> getMessageListAdapterClass()
	{
		return PtMedAdviceAdapter.class;
	}

	@Override
	public Class<? extends LoadMessageList.Response> getMessageListResponseClass()
	{
		return PtMedAdviceMessageListResponse.class;
	}

	@Override
	public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities)
	{
		// Checks the same capability as isUsingNewMessageListLoading, so list loading and summary
		// loading always switch together; without it, Legacy is returned.
		return capabilities.hasCapability(HaikuCapability.IB_PT_MED_UPDATED_REPORT) ? MessageSummaryLoadingType.GenericReport : MessageSummaryLoadingType.Legacy;
	}

	@Override
	public Class<? extends BaseMessageFragment> getMessageViewFragmentClass()
	{
		return MedAdviceFragment.class;
	}

	@Override
	public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities)
	{
		return capabilities.hasCapability(HaikuCapability.IB_PT_MED_UPDATED_REPORT);
	}

}
