/*
 * Adds the eMessage subject and type-info getters that eMessaging rows and tooltips display.
 */
package com.brivitra.inbasket.emessaging;

import com.brivitra.inbasket.model.MessageItem;

public interface EMessagingSummary extends MessageItem {

    // == Getters ==
    String getEMessageSubject();
    String getTypeInfo();
}
