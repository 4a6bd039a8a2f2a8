/*
 * Adds sender name and action-due text to a list message item.
 */
package com.brivitra.inbasket.patientreminder;

import com.brivitra.inbasket.model.MessageItem;

public interface PatientReminderSummary extends MessageItem {

    String getSenderName();

    String getActionDue();

}
