/*
 * Holds the sender name and action-due text of a patient reminder summary. Both are filled from
 * the string map given to processAdditionalSummaryInformation, passed through
 * TextHelper.blankToEmpty, and read back through the PatientReminderSummary getters.
 */
package com.brivitra.inbasket.patientreminder;

import com.brivitra.communication.transport.TransportField;
import com.brivitra.communication.transport.TransportType;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.model.BaseMessageSummary;

import java.io.Serializable;
import java.util.HashMap;

@TransportType(name = "Epic.Mobile.InBasket.MessageSummary")
public class PatientReminderMessageSummaryImpl extends BaseMessageSummary implements Serializable, PatientReminderSummary {

    private static final String SENDER_NAME_KEY = "SenderName";
    /**
     * The due value is stored as the raw string under this key; nothing here parses it into a
     * date.
     */
    private static final String ACTION_DUE_DATE_KEY = "ActionDueDateTime";

    private String _senderName;
    private String _actionDue;

    @Override
    public String getActionDue() {
        return _actionDue;
    }

    @Override
    public String getSenderName() {
        return _senderName;
    }

    @Override
    @TransportField(local = true)
    protected void processAdditionalSummaryInformation(HashMap<String, String> data) {
        _senderName = TextHelper.blankToEmpty(data.get(SENDER_NAME_KEY));
        _actionDue = TextHelper.blankToEmpty(data.get(ACTION_DUE_DATE_KEY));
    }

}
