/*
 * The LoadPtReminderDetails service's messages (Request and Response), one class holding them.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.Recipient;
import java.io.Serializable;

public final class LoadPtReminderDetails {
/*
 * Serializable holder for the patient reminder details response. It carries the patient, the
 * banner message and whether to show it, the priority, the recipient and the subject. The
 * serialized type name on the class links it to the LoadPtReminderDetails response. Values arrive
 * through the setters and are read back by the getters with no further logic, apart from
 * converting the priority.
 */
/**
 * Response to the LoadPtReminderDetails request.
 */
@SerializedType(name = "Epic.Mobile.InBasket.LoadPtReminderDetails.Response")
public static final class Response implements Serializable {

    private IBPatient _patient;
    private String _patientBannerMessage;
    private MessageSummary.Priority _priority;
    private Recipient _recipient;
    private boolean _showPatientBanner;
    private String _subject;

    public IBPatient getPatient() {
        return _patient;
    }

    public String getPatientBannerMessage() {
        return _patientBannerMessage;
    }

    public MessageSummary.Priority getPriority() {
        return _priority;
    }

    public Recipient getRecipient() {
        return _recipient;
    }

    /**
     * Returns the flag as it was set. It is false if setShowPatientBanner was never called,
     * because that is the default for a Java boolean field.
     */
    public boolean getShowPatientBanner() {
        return _showPatientBanner;
    }

    public String getSubject() {
        return _subject;
    }

    public void setPatient(IBPatient patient) {
        _patient = patient;
    }

    public void setPatientBannerMessage(String patientBannerMessage) {
        _patientBannerMessage = patientBannerMessage;
    }

    /**
     * Priority arrives as an int and is converted with Priority.getFromInt. The stored and
     * returned value is therefore the enum, and getFromInt alone decides which ints map to which
     * priority.
     */
    public void setPriority(int priority) {
        _priority = MessageSummary.Priority.getFromInt(priority);
    }

    public void setRecipient(Recipient recipient) {
        _recipient = recipient;
    }

    public void setShowPatientBanner(boolean showPatientBanner) {
        _showPatientBanner = showPatientBanner;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }
}

/**
 * Request for one reminder message's details.
 */
public static final class Request implements Serializable {
    private String _messageID;
    private String _membership;

    public void setMessageID(String messageID) {
        _messageID = messageID;
    }

    public void setMembership(String membership) {
        _membership = membership;
    }
}
}
