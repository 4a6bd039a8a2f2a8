/*
 * The LoadMessageDetails service's messages (Response), one class holding them.
 */
package com.brivitra.inbasket.model;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.inbasket.MessageSummary;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class LoadMessageDetails {

/*
 * Asks for one message's details: the message and the membership it is in.
 */
@TransportClass(name = "Epic.Mobile.InBasket.LoadMessageDetails.Request")
public static final class Request implements Serializable {
    private final String _messageID;
    private final String _membership;

    public Request(String messageID, String membership) {
        _messageID = messageID;
        _membership = membership;
    }
}
/*
 * Holds the server's answer when the details of one message are loaded: body text, people,
 * patient, status numbers, banners, commands and an optional error. The transport fills it through
 * setters, and most of them store the value as given. Two setters convert their input: priority
 * arrives as an int and is stored as a MessageSummary.Priority, and commands arrive as an array
 * and are stored as an ArrayList. No constructor is declared, so every field starts null, false or
 * 0 until set.
 */
//Contains the server response to load details for a specific message
@TransportClass(name = "Epic.Mobile.InBasket.LoadMessageDetailsResponse")
public static final class Response implements Serializable {
    /**
     * Stored as given; the map passed to the setter is the one returned, not a copy.
     */
    private Map<String, String> _additionalMessageDetails;
    private String _reportID;
    private String _messageBody;
    /**
     * Only set through setPriority(int), which converts the code with
     * MessageSummary.Priority.getFromInt, so the getter returns the enum and not the number.
     */
    private MessageSummary.Priority _priority;
    private String _toDescription;
    private CallInformation _callInformation;
    private String _ccDescription;
    private String _displaySentTime;
    private String _senderName;
    private boolean _hasNoSubject;
    private IBPatient _patient;
    /**
     * Like indicator, responsibility and recipientStatus, this is a raw int code kept unchanged,
     * and it reads 0 when the server sent nothing.
     */
    private int _status;
    private String _senderID;
    private Banner[] _banners;
    private boolean _isPoolMessage;
    private boolean _isOverdue;
    private String _subject;
    private String _patientHIMWarningHTML;
    private String _messageType;
    /**
     * Null until setCommands is called; after that it is a list separate from the array the setter
     * received.
     */
    private ArrayList<IBCommand> _commands;
    private int _indicator;
    private int _responsibility;
    private int _recipientStatus;
    private ActionDue _actionDue;
    /**
     * Holds any error the server sent with the details; it stays null until setError is called.
     */
    private Alertable _error;
    private ArrayList<String> _formattedMessageBody;

    public ActionDue getActionDue() {
        return _actionDue;
    }

    public Map<String, String> getAdditionalMessageDetails() {
        return _additionalMessageDetails;
    }

    public Banner[] getBanners() {
        return _banners;
    }
    
    public String getCCDescription() {
        return _ccDescription;
    }

    public CallInformation getCallInformation()     {
        return _callInformation;
    }

    /**
     * Returns the internal list itself, so changes made by a caller are visible in this response.
     */
    public ArrayList<IBCommand> getCommands() {
        return _commands;
    }

    public String getDisplaySentTime() {
        return _displaySentTime;
    }

    public Alertable getError() {
        return _error;
    }

    /**
     * Stored separately from _messageBody; neither one is derived from the other.
     */
    public ArrayList<String> getFormattedMessageBody() {
        return _formattedMessageBody;
    }

    public boolean getHasNoSubject() {
        return _hasNoSubject;
    }

    public int getIndicator() {
        return _indicator;
    }

    public boolean getIsOverdue() {
        return _isOverdue;
    }

    public boolean getIsPoolMessage() {
        return _isPoolMessage;
    }

    public String getMessageBody() {
        return _messageBody;
    }

    public String getMessageType() {
        return _messageType;
    }

    public IBPatient getPatient() {
        return _patient;
    }

    public String getPatientHIMWarningHTML() {
        return _patientHIMWarningHTML;
    }

    public MessageSummary.Priority getPriority() {
        return _priority;
    }

    public int getRecipientStatus() {
        return _recipientStatus;
    }

    public String getReportID() {
        return _reportID;
    }

    public int getResponsibility() {
        return _responsibility;
    }

    public String getSenderID() {
        return _senderID;
    }

    public String getSenderName() {
        return _senderName;
    }

    public int getStatus() {
        return _status;
    }

    public String getSubject() {
        return _subject;
    }

    public String getToDescription() {
        return _toDescription;
    }

    public void setActionDue(ActionDue _actionDue) {
        this._actionDue = _actionDue;
    }

    public void setAdditionalMessageDetails(Map<String, String> additionalMessageDetails) {
        this._additionalMessageDetails = additionalMessageDetails;
    }

    public void setBanners(Banner[] _banners) {
        this._banners = _banners;
    }

    public void setCCDescription(String _ccDescription) {
        this._ccDescription = _ccDescription;
    }

    public void setCallInformation(CallInformation _callInformation) {
        this._callInformation = _callInformation;
    }

    /**
     * Copies the array into a new ArrayList, so the array and the list no longer share changes. A
     * null array makes Arrays.asList throw.
     */
    public void setCommands(IBCommand[] _commands) {
        this._commands = new ArrayList<>(Arrays.asList(_commands));
    }

    public void setDisplaySentTime(String _displaySentTime) {
        this._displaySentTime = _displaySentTime;
    }

    public void setError(Alertable _error) {
        this._error = _error;
    }

    public void setFormattedMessageBody(ArrayList<String> messageBodyHtml) {
        this._formattedMessageBody = messageBodyHtml;
    }

    public void setHasNoSubject(boolean hasNoSubject) {
        this._hasNoSubject = hasNoSubject;
    }

    public void setIndicator(int _indicator) {
        this._indicator = _indicator;
    }

    public void setIsOverdue(boolean isOverdue) {
        this._isOverdue = isOverdue;
    }

    public void setIsPoolMessage(boolean isPoolMessage) {
        this._isPoolMessage = isPoolMessage;
    }

    public void setMessageBody(String _messageBody)         {
        this._messageBody = _messageBody;
    }

    public void setMessageType(String messageType) {
        this._messageType = messageType;
    }

    public void setPatient(IBPatient _patient) {
        this._patient = _patient;
    }

    public void setPatientHIMWarningHTML(String patientHIMWarningHTML) {
        this._patientHIMWarningHTML = patientHIMWarningHTML;
    }

    /**
     * Any int is passed to getFromInt; whatever that returns for an unknown code is what
     * getPriority will give.
     */
    public void setPriority(int priority) {
        this._priority = MessageSummary.Priority.getFromInt(priority);
    }

    public void setRecipientStatus(int recipientStatus) {
        this._recipientStatus = recipientStatus;
    }

    public void setReportID(String _reportID) {
        this._reportID = _reportID;
    }

    public void setResponsibility(int _responsibility) {
        this._responsibility = _responsibility;
    }

    public void setSenderID(String senderId) {
        this._senderID = senderId;
    }

    public void setSenderName(String _senderName) {
        this._senderName = _senderName;
    }

    public void setStatus(int _status) {
        this._status = _status;
    }

    public void setSubject(String subject) {
        this._subject = subject;
    }

    public void setToDescription(String _toDescription) {
        this._toDescription = _toDescription;
    }
}
}
