/*
 * Marker type for escalation summaries that adds nothing to MessageItem.
 */
package com.brivitra.inbasket.patientescalation;

import com.brivitra.inbasket.model.MessageItem;

public interface PatientEscalationMessageSummary extends MessageItem {
}
