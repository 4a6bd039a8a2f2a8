/*
 * One batch of a folder's patient call messages as the message list service returns them.
 */
package com.brivitra.inbasket.patientcalls;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.model.LoadMessageList;

@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class PatientCallsMessageListResponse extends LoadMessageList.Response<PatientCallsMessageSummaryImpl> {
    @Override
    public void setMessageSummaries(PatientCallsMessageSummaryImpl[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }
}
