/*
 * One batch of a folder's offline documentation check messages as the message list service returns them.
 */
package com.brivitra.inbasket.offlinedocumentationchecks;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.model.LoadMessageList;

@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class OfflineDocCheckMessageListResponse extends LoadMessageList.Response<OfflineDocCheckMessageSummaryImpl> {
    @Override
    public void setMessageSummaries(OfflineDocCheckMessageSummaryImpl[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }
}
