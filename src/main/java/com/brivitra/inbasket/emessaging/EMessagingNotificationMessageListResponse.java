/*
 * Deserialized message-list response that carries an array of eMessaging notification summaries.
 * The serialized type name on the class links it to the LoadMessageList response, and the setter
 * stores the array directly in the inherited field.
 */
package com.brivitra.inbasket.emessaging;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.model.LoadMessageList;

/**
 * Message list response for eMessaging notification messages.
 */
@SerializedType(name = "Epic.Mobile.InBasket.LoadMessageList.Response")
public final class EMessagingNotificationMessageListResponse
        extends LoadMessageList.Response<EMessagingNotificationSummary> {

    public EMessagingNotificationMessageListResponse() {
        super();
    }

    @Override
    public void setMessageSummaries(EMessagingNotificationSummary[] messageSummaries) {
        _messageSummaries = messageSummaries;
    }
}
