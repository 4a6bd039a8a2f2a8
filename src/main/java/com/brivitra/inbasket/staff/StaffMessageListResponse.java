/*
 * One batch of a folder's staff messages as the message list service returns them.
 */
package com.brivitra.inbasket.staff;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.model.LoadMessageList;

@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class StaffMessageListResponse extends LoadMessageList.Response<StaffMessageSummaryImpl> {
    @Override
    public void setMessageSummaries(StaffMessageSummaryImpl[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }
}
