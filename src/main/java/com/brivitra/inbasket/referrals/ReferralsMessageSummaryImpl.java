/*
 * A referral summary whose three strings come from the map given to
 * processAdditionalSummaryInformation. Each one is stored as an empty string when its key is
 * missing.
 */
package com.brivitra.inbasket.referrals;

import com.brivitra.communication.transport.TransportField;
import com.brivitra.inbasket.model.BaseMessageSummary;

import java.util.HashMap;

public final class ReferralsMessageSummaryImpl extends BaseMessageSummary implements ReferralSummary {

	private String referredBy;
	private String referralPriority;
	private String triageDecision;

	@Override
	public String getReferralPriority() {
		return referralPriority;
	}

	@Override
	public String getReferredBy() {
		return referredBy;
	}

	@TransportField(local = true)
	@Override
	protected void processAdditionalSummaryInformation(HashMap<String, String> value) {
		String referredBy = value.get("ReferredBy");
		// Only a null value is replaced with an empty string; any other value, blank or not, is
		// kept as given.
		this.referredBy = referredBy != null ? referredBy : "";
		String referralPriority = value.get("ReferralPriority");
		this.referralPriority = referralPriority != null ? referralPriority : "";
		// The ReferralTriageDecision key fills triageDecision, which the interface exposes through
		// getCommands.
		String triageDecision = value.get("ReferralTriageDecision");
		this.triageDecision = triageDecision != null ? triageDecision : "";
	}

	@Override
	public String getCommands() {
		return triageDecision;
	}
}
