/*
 * The Epic.Mobile.InBasket.LoadPatientCallMessage service's messages (Request, Response,
 * PatientCallMessageItem), one class holding them.
 */
package com.brivitra.inbasket.patientcalls;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.model.ActionDue;
import com.brivitra.inbasket.model.Alertable;
import com.brivitra.inbasket.model.CallInformation;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.Recipient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public final class LoadPatientCallMessage {

/*
 * Asks for one patient call message by its id and the user's membership in it.
 */
public static class Request implements Serializable {
    private String _messageID;
    private String _membership;

    public Request(String messageID, String membership) {
        _messageID = messageID;
        _membership = membership;
    }
}

/*
 * The loaded message and the commands the user can run on it.
 */
public static class Response implements Serializable {
    private PatientCallMessageItem _messageItem;
    private ArrayList<IBCommand> _commands;

    public PatientCallMessageItem getMessageItem() {
        return _messageItem;
    }

    /** The list itself, so a caller's changes are seen here. */
    public ArrayList<IBCommand> getCommands() {
        return _commands;
    }

    public void setCommands(IBCommand[] commands) {
        _commands = new ArrayList<>(Arrays.asList(commands));
    }
}

/*
 * Holds the fields of one loaded patient call message as a plain bean: a public no-argument
 * constructor plus setters, so the transport layer can create an instance and fill it by name. The
 * SerializedType annotation ties the class to the type name used on the wire. Most setters store
 * values as given. Priority and responsibility arrive as ints and become enums when they are set,
 * while type stays an int and is also offered as a string.
 */
@SerializedType(name = "Epic.Mobile.InBasket.PatientCallMessageItem")
public static final class PatientCallMessageItem implements Serializable
{
    private String _additionalReportTitle;
    private ActionDue _actionDue;
    private String _HTML;
    private String _membership;
    private MessageSummary.Priority _priority;
    private String _senderName;
    private String _subject;
    /**
     * The array is kept by reference: setRTFNotes stores the caller's array and getRTFNotes hands
     * out that same array, so changes on either side are seen here.
     */
    private String _RTFNotes[];
    private boolean _showReportButton;
    private Recipient _recipients[];
    private String _sentInstant;
    private String _messageID;
    /**
     * Kept as a raw int. PatientCallFragment compares it with
     * MessageSummary.RecipientStatus.Done.ordinal() to hide the toolbar, so the value is expected
     * to follow that enum's ordinal order.
     */
    private int _recipientStatus;
    private String _patientHIMWarningHTML;
    private MessageSummary.Responsibility _responsibility;
    private Alertable _error;
    /**
     * The raw message type number; getTypeString turns it into the message type id that
     * PatientCallFragment uses.
     */
    private int _type;
    private IBPatient _patient;
    private CallInformation _callInformation;

    /**
     * The empty constructor lets the serializer create an instance before calling the setters.
     * Every field stays null, false or 0 until it is set.
     */
    public PatientCallMessageItem()
    {
    }

    public ActionDue getActionDue()
    {
        return _actionDue;
    }

    public String getAdditionalReportTitle()
    {
        return _additionalReportTitle;
    }

    public CallInformation getCallInformation()
    {
        return _callInformation;
    }

    public Alertable getError()
    {
        return _error;
    }

    public String getHTML()
    {
        return _HTML;
    }

    public String getMembership()
    {
        return _membership;
    }

    public String getMessageID()
    {
        return _messageID;
    }

    public IBPatient getPatient()
    {
        return _patient;
    }

    public String getPatientHIMWarningHTML()
    {
        return _patientHIMWarningHTML;
    }

    public MessageSummary.Priority getPriority()
    {
        return _priority;
    }

    public String[] getRTFNotes()
    {
        return _RTFNotes;
    }

    public int getRecipientStatus()
    {
        return _recipientStatus;
    }

    public Recipient[] getRecipients()
    {
        return _recipients;
    }

    /**
     * Returns the enum produced by setResponsibility, or null if that setter never ran.
     */
    @TransportField(local = true)
    public MessageSummary.Responsibility getResponsibility()
    {
        return _responsibility;
    }

    public String getSenderName()
    {
        return _senderName;
    }

    public String getSentInstant()
    {
        return _sentInstant;
    }

    public boolean getShowReportButton()
    {
        return _showReportButton;
    }

    public String getSubject()
    {
        return _subject;
    }

    public int getType()
    {
        return _type;
    }

    /**
     * Formats _type in base ten with no padding; for example, 12 gives "12", and a type that was
     * never set gives "0".
     */
    @TransportField(local = true)
    public String getTypeString()
    {
        return Integer.toString(_type);
    }

    public void setActionDue(ActionDue actiondue)
    {
        _actionDue = actiondue;
    }

    public void setAdditionalReportTitle(String additionalReportTitle)
    {
        _additionalReportTitle = additionalReportTitle;
    }

    public void setCallInformation(CallInformation callInfo)
    {
        _callInformation = callInfo;
    }

    public void setError(Alertable error)
    {
        _error = error;
    }

    /**
     * PatientCallFragment calls this again after replacing images with a warning, so the stored
     * HTML can differ from what the server sent.
     */
    public void setHTML(String html)
    {
        _HTML = html;
    }

    public void setMembership(String membership)
    {
        _membership = membership;
    }

    public void setMessageID(String messageID)
    {
        _messageID = messageID;
    }

    public void setPatient(IBPatient patient)
    {
        _patient = patient;
    }

    public void setPatientHIMWarningHTML(String phw)
    {
        _patientHIMWarningHTML = phw;
    }

    /**
     * The wire int is converted through MessageSummary.Priority.getFromInt and only the resulting
     * enum is kept, so getPriority cannot return the original number.
     */
    public void setPriority(int priority)
    {
        _priority = MessageSummary.Priority.getFromInt(priority);
    }

    public void setRTFNotes(String notes[])
    {
        _RTFNotes = notes;
    }

    public void setRecipientStatus(int status)
    {
        _recipientStatus = status;
    }

    public void setRecipients(Recipient recipients[])
    {
        _recipients = recipients;
    }

    /**
     * Uses the same conversion pattern as setPriority: the int is mapped once here and the
     * original number cannot be read back.
     */
    public void setResponsibility(int type)
    {
        _responsibility = MessageSummary.Responsibility.getResponsibilityFromInt(type);
    }

    public void setSenderName(String senderName)
    {
        _senderName = senderName;
    }

    public void setSentInstant(String sentInstant)
    {
        _sentInstant = sentInstant;
    }

    public void setShowReportButton(boolean showReportButton)
    {
        _showReportButton = showReportButton;
    }

    public void setSubject(String subject)
    {
        _subject = subject;
    }

    public void setType(int type)
    {
        _type = type;
    }
}
}
