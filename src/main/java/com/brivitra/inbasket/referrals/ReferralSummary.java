/*
 * Adds referral priority, referrer and triage decision text to a list message item; getCommands
 * returns the triage text.
 */
package com.brivitra.inbasket.referrals;

import com.brivitra.inbasket.model.MessageItem;

public interface ReferralSummary extends MessageItem {

    public String getReferralPriority();

    public String getReferredBy();

    public String getCommands();
}
