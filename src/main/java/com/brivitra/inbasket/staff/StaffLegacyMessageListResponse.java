/*
 * A legacy (2010 GetStaffMessages) list of the folder's messages, each read as StaffMessage.
 */
package com.brivitra.inbasket.staff;

import com.brivitra.inbasket.model.LoadLegacyIBMessageList;

public class StaffLegacyMessageListResponse extends LoadLegacyIBMessageList.Response<StaffMessage> {
    @Override
    public void setIBMessage(StaffMessage message) {
        _messages.add(message);
    }
}
