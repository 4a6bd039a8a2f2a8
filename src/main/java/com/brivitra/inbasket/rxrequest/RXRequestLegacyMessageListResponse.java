/*
 * A legacy (2010 GetStaffMessages) list of the folder's messages, each read as RxRequestMessage.
 */
package com.brivitra.inbasket.rxrequest;

import com.brivitra.inbasket.model.LoadLegacyIBMessageList;

public class RXRequestLegacyMessageListResponse extends LoadLegacyIBMessageList.Response<RxRequestMessage> {
    @Override
    public void setIBMessage(RxRequestMessage message) {
        _messages.add(message);
    }
}
