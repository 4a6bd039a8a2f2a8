/*
 * A message list response typed to referral summaries. The setter stores the given array directly
 * without copying it, so the caller and the response share it.
 */
package com.brivitra.inbasket.referrals;

import com.brivitra.communication.transport.TransportType;
import com.brivitra.inbasket.model.LoadMessageList;

@TransportType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class ReferralsMessageListResponse extends LoadMessageList.Response<ReferralsMessageSummaryImpl> {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMessageSummaries(ReferralsMessageSummaryImpl[] messageSummaries) {
		this._messageSummaries = messageSummaries;
	}
}
