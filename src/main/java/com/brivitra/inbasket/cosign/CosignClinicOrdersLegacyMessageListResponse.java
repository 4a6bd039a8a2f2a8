/*
 * A legacy (2010 GetStaffMessages) list of the co-sign folder's messages; asked for one message,
 * it turns that message into the reply of the current load (LoadCosignOrderMessageItem).
 */
package com.brivitra.inbasket.cosign;

import android.content.Context;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;

import java.util.List;

public class CosignClinicOrdersLegacyMessageListResponse extends LoadLegacyIBMessageList.Response<CosignClinicOrdersMessage> {
    @Override
    public void setIBMessage(CosignClinicOrdersMessage message) {
        _messages.add(message);
    }

    public LoadCosignOrderMessageItem.Response transformToLoadCosignOrderMessageItemResponse(Context context, DateFormatter formatter,
                                                                                            List<IBCommand> commands) {
        return _messages.isEmpty() ? new LoadCosignOrderMessageItem.Response()
                : _messages.get(0).transformToLoadCosignOrderMessageItemResponse(context, formatter, commands);
    }
}
