/*
 * One batch of a folder's patient reminder messages as the message list service returns them.
 */
package com.brivitra.inbasket.patientreminder;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.model.LoadMessageList;

@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class PatientReminderMessageListResponse extends LoadMessageList.Response<PatientReminderMessageSummaryImpl> {
    @Override
    public void setMessageSummaries(PatientReminderMessageSummaryImpl[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }
}
