/*
 * Escalation message summary whose fields all come from BaseMessageSummary. It overrides the
 * handler for the additional summary-information map, which is marked as a local transport field.
 */
package com.brivitra.inbasket.patientescalation;

import com.brivitra.communication.transport.TransportField;
import com.brivitra.inbasket.model.BaseMessageSummary;

import java.util.HashMap;

public final class PatientEscalationMessage extends BaseMessageSummary
        implements PatientEscalationMessageSummary {


    @TransportField(local = true)
    @Override
    protected void processAdditionalSummaryInformation(HashMap<String, String> value)
    {
        String senderName = value.get("SenderName");
    }
}
