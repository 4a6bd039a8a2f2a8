/*
 * Transport root for a message-list load response whose summaries decode as
 * PatientEscalationMessage; the setter stores the decoded array unchanged in the inherited field.
 */
package com.brivitra.inbasket.patientescalation;

import com.brivitra.communication.annotations.TransportRoot;
import com.brivitra.inbasket.model.LoadMessageList;

@TransportRoot(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class PatientEscalationMessageListResponse
        extends LoadMessageList.Response<PatientEscalationMessage>{

    @Override
    public void setMessageSummaries(PatientEscalationMessage[] msgs) {
        this._messageSummaries = msgs;
    }
}
