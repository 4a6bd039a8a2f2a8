/*
 * A legacy (2010 GetStaffMessages) list of the folder's messages, each read as RxRequest.
 */
package com.brivitra.inbasket.rxrequest;

import com.brivitra.inbasket.model.LoadLegacyIBMessageList;

public class RXRequestLegacyMessageListResponse extends LoadLegacyIBMessageList.Response<RxRequest> {
    @Override
    public void setIBMessage(RxRequest message) {
        _messages.add(message);
    }
}
