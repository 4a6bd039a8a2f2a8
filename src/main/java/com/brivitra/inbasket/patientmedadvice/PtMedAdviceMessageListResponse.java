/*
 * Transport root for a message-list load response whose summaries decode as
 * MedAdviceMessageSummaryImpl; the setter stores the decoded array unchanged.
 */
package com.brivitra.inbasket.patientmedadvice;

import com.brivitra.communication.annotations.TransportRoot;
import com.brivitra.inbasket.model.LoadMessageList;

@TransportRoot(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public class PtMedAdviceMessageListResponse extends LoadMessageList.Response<MedAdviceMessageSummaryImpl>{

    @Override
    public void setMessageSummaries(MedAdviceMessageSummaryImpl[] msgs)
    {
        this._messageSummaries = msgs;
    }
}
