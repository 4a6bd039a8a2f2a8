/*
 * One batch of the results folder's messages as the message list service returns them.
 */
package com.brivitra.inbasket.results;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.model.LoadMessageList;

@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class ResultsMessageListResponse extends LoadMessageList.Response<ResultsMessageSummaryImpl> {
    @Override
    public void setMessageSummaries(ResultsMessageSummaryImpl[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }
}
