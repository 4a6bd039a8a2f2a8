/*
 * Carries one staff in-basket message between the transport layer and the app. Each
 * @TransportMember getter and setter pair shares one transport name, so a field is read and
 * written under a single key. Action due, call-me flag, phone number and phone error live in this
 * object's own fields. Action flags, sender ID and sender name are forwarded to the summary
 * returned by getIBMessageSummary, and the preview is read from it, so the message and its summary
 * see the same values.
 */
package com.brivitra.inbasket.staff;

import java.io.Serializable;

import app.messages.transport.annotation.TransportMember;
import data.binding.contract.annotation.TransportMessage;
import com.brivitra.inbasket.CommandDescriptor;

@TransportMessage(transportName = "Message")
public class StaffMessage
        extends CommandDescriptor<StaffMessageSummaryImpl>
        implements Serializable, StaffMessageSummary
{
    /**
     * Transport key names. Each getter/setter pair below must use the same constant, or a value
     * written under one name would be read back under another.
     */
    private static final String ACTION_DUE = "actionDue";
    private static final String ACTION_FLAGS = "actionFlags";
    private static final String CALL_ME_FLAG = "callMeFlag";
    private static final String CALL_ME_NUMBER_PRESENT = "callMeNumberPresent";
    private static final String NAME = "Name";
    private static final String OR_NAME = "ORName";
    private static final String PATIENT_ID = "PatientID";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String PHONE_NUMBER_ERR = "phoneNumberErr";
    private static final String RESPONSIBLE_NAME = "responsibleName";

    private static final String SENDER_NAME = "senderName";
    private static final String SENDER_ID = "senderID";

    /**
     * Detail-only values with no counterpart in the summary. They stay null, or false for the
     * flag, until the matching setter is called.
     */
    private String _actionDue;
    private boolean _callMeFlag;
    private String _phoneNumber;
    private String _phoneNumberErr;

    public StaffMessage()
    {
    }

    @TransportMember(transportName = ACTION_DUE)
    public final String getActionDue()
    {
        return _actionDue;
    }

    @Override
    @TransportMember(transportName = ACTION_FLAGS)
    public final String getActionFlags()
    {
        // Reads from the shared summary rather than a field here, so a value set through either
        // object is seen by both.
        return getIBMessageSummary().getActionFlags();
    }

    @TransportMember(transportName = CALL_ME_FLAG)
    public boolean getCallMeFlag()
    {
        return _callMeFlag;
    }

    @Override
    public final String getMessagePreview()
    {
        return getIBMessageSummary().getMessagePreview();
    }

    @Override
    protected Class<StaffMessageSummaryImpl> getMessageSummaryClass()
    {
        // Names the summary type, which must agree with the type argument given to
        // CommandDescriptor.
        return StaffMessageSummaryImpl.class;
    }

    @TransportMember(transportName = PHONE_NUMBER)
    public String getPhoneNumber()
    {
        return _phoneNumber;
    }

    @TransportMember(transportName = PHONE_NUMBER_ERR)
    public String getPhoneNumberErr()
    {
        return _phoneNumberErr;
    }

    @Override
    public final String getSenderID()
    {
        return getIBMessageSummary().getSenderID();
    }

    @Override
    public final String getSenderName()
    {
        return getIBMessageSummary().getSenderName();
    }

    @TransportMember(transportName = ACTION_DUE)
    public void setActionDue(String actionDue)
    {
        this._actionDue = actionDue;
    }

    @TransportMember(transportName = ACTION_FLAGS)
    public final void setActionFlags(String actionFlags)
    {
        // Writes into the summary, so a later getActionFlags on this message or on its summary
        // returns this value.
        getIBMessageSummary().setActionFlags(actionFlags);
    }

    @TransportMember(transportName = CALL_ME_NUMBER_PRESENT)
    public void setCallMeNumberPresent(String callMeNumberPresent)
    {
    }

    @TransportMember(transportName = CALL_ME_FLAG)
    public void setCallMeFlag(boolean callMeFlag)
    {
        this._callMeFlag = callMeFlag;
    }

    @TransportMember(transportName = NAME)
    public void setName(String name)
    {
    }

    @TransportMember(transportName = OR_NAME)
    public void setOrName(String oRName)
    {
    }

    @TransportMember(transportName = PATIENT_ID)
    public void setPatientId(String patientId)
    {
    }

    @TransportMember(transportName = PHONE_NUMBER)
    public void setPhoneNumber(String phoneNumber)
    {
        this._phoneNumber = phoneNumber;
    }

    @TransportMember(transportName = PHONE_NUMBER_ERR)
    public void setPhoneNumberErr(String phoneNumberErr)
    {
        this._phoneNumberErr = phoneNumberErr;
    }

    @TransportMember(transportName = RESPONSIBLE_NAME)
    public void setResponsibleName(String responsibleName)
    {
    }

    @TransportMember(transportName = SENDER_ID)
    public final void setSenderID(String senderID)
    {
        // Sender ID and name are stored only in the summary.
        // StaffMessageSummaryImpl.processAdditionalSummaryInformation also assigns them, so
        // whichever call runs last wins.
        getIBMessageSummary().setSenderID(senderID);
    }

    @TransportMember(transportName = SENDER_NAME)
    public final void setSenderName(String senderName)
    {
        getIBMessageSummary().setSenderName(senderName);
    }
}
