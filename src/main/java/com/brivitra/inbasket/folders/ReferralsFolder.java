/*
 * Singleton folder description built on ReportMessageType rather than AbstractMessageType. It
 * supplies only an ID, an icon, the supported apps, the adapter and response classes, and the
 * capability that gates it. No legacy response class or view fragment is given here.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.model.MessageItem;
import com.brivitra.inbasket.referrals.ReferralsAdapter;
import com.brivitra.inbasket.referrals.ReferralsMessageListResponse;

import kotlin.collections.SetsKt;

import java.util.Set;

public final class ReferralsFolder extends ReportMessageType
{
	/**
	 * The private constructor below makes INSTANCE the only object of this class.
	 */
	public static final ReferralsFolder INSTANCE = new ReferralsFolder(); 

	private ReferralsFolder()
	{
	}

	@Override
	public String getID()
	{
		return "249";
	}

	@Override
	public Set<AppType> getSupportedApps()
	{
		// The supported set comes from m0.d, given an array holding only AppType.Haiku.
		return SetsKt.setOf(new AppType[]{AppType.Haiku});
	}

	@Override
	public int getIconResourceID()
	{
		return DrawableRes.referralsIcon;
	}

	@Override
	public Class<? extends MessageListAdapter<? extends MessageItem>> getMessageListAdapterClass()
	{
		return ReferralsAdapter.class;
	}

	@Override
	public Class<? extends LoadMessageList.Response<? extends MessageItem>> getMessageListResponseClass()
	{
		return ReferralsMessageListResponse.class;
	}

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return HaikuCapability.IB_REFERRALS;
    }
}
