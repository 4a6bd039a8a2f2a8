/*
 * Notification summary that reads two required entries from the additional summary map. It exposes
 * the subtype as type info and the eMessage subject through the eMessaging getters.
 */
package com.brivitra.inbasket.emessaging;

import com.brivitra.inbasket.model.BaseMessageSummary;

import java.util.HashMap;

/**
 * A summary class for eMessaging Notification's messages.
 */
public final class EMessagingNotificationSummary extends BaseMessageSummary implements EMessagingSummary {

    // section-specific fields
    private String _subtype;
    private String _emsgSubject;

    /**
     * Subtype is checked before EmsgSubject. A missing key or a null value throws
     * IllegalArgumentException, while an empty string is accepted and stored.
     */
    @Override
    protected void processAdditionalSummaryInformation(HashMap<String, String> value) {
        String s;
        s = value.get("Subtype");
        if (s != null) {
            _subtype = s;
        } else {
            throw new IllegalArgumentException("eMessaging Notification messages must have a subtype.");
        }
        s = value.get("EmsgSubject");
        if (s != null) {
            _emsgSubject = s;
        } else {
            throw new IllegalArgumentException("eMessaging Notification messages must have an eMessage subject.");
        }
    }

    @Override
    public String getTypeInfo() {
        return _subtype;
    }

    @Override
    public String getEMessageSubject() {
        return _emsgSubject;
    }
}
