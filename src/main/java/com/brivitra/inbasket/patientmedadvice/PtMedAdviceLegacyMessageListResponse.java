/*
 * A legacy (2010 GetStaffMessages) list of the folder's messages, each read as PtMedAdviceMessage.
 */
package com.brivitra.inbasket.patientmedadvice;

import com.brivitra.inbasket.model.LoadLegacyIBMessageList;

public class PtMedAdviceLegacyMessageListResponse extends LoadLegacyIBMessageList.Response<PtMedAdviceMessage> {
    @Override
    public void setIBMessage(PtMedAdviceMessage message) {
        _messages.add(message);
    }
}
