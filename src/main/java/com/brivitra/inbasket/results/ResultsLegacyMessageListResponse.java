/*
 * A legacy (2010 GetStaffMessages) list of the folder's messages, each read as ResultsMessage.
 */
package com.brivitra.inbasket.results;

import com.brivitra.inbasket.model.LoadLegacyIBMessageList;

public class ResultsLegacyMessageListResponse extends LoadLegacyIBMessageList.Response<ResultsMessage> {
    @Override
    public void setIBMessage(ResultsMessage message) {
        _messages.add(message);
    }
}
