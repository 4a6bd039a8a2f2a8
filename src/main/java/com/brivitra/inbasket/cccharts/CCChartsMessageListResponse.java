/*
 * One batch of a report-style folder's messages as the message list service returns them.
 */
package com.brivitra.inbasket.cccharts;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.model.LoadMessageList;

@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public class CCChartsMessageListResponse extends LoadMessageList.Response<CCChartsMessageSummary> {
    @Override
    public void setMessageSummaries(CCChartsMessageSummary[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }
}
