/*
 * One batch of the e-visit folder's messages as the message list service returns them.
 */
package com.brivitra.inbasket.evisit;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.model.LoadMessageList;

@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class EVisitMessageListResponse extends LoadMessageList.Response<EVisitSummary> {
    @Override
    public void setMessageSummaries(EVisitSummary[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }
}
