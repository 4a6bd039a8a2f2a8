/*
 * The fields every in-basket message summary shares, as the message list reply carries them. Each
 * folder's summary type extends it and reads its own values out of the summary's additional
 * information map in processAdditionalSummaryInformation, which runs when the map is set and when
 * the summary joins its folder (the list reply fills the map directly).
 */
package com.brivitra.inbasket.model;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.MessageFolder;
import com.brivitra.inbasket.MessageSummary;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Most fields have only getters here. Null enum fields read as Unknown, and the folder is
 * transient, so it is lost on serialization until setFolder runs again.
 */
public abstract class BaseMessageSummary implements MessageItem, Serializable {

    private String _messageID;
    private String _subject;
    private String _sentInstant;
    private String _patientName;
    private Patient _patient;
    private String _patientDisplayName;
    private String _legacySnippet;
    private String _respTakenMessage;
    private String _highlightsHTML;
    private int _priority;
    private MessageSummary.RecipientStatus _recipientStatus;
    private MessageSummary.Responsibility _responsibility;
    private String _encounterDAT;
    private String _membership;
    private boolean _isPoolMessage;
    private boolean _isOverdue;
    private boolean _isDeferred;
    private int _indicator;
    private boolean _hasDirectToUser;
    private boolean _hasReplyToAll;
    private EpicCommand[] _supportedCommands;
    private Alertable _editRetractError;
    /**
     * Kept so that setFolder can run processAdditionalSummaryInformation again once the folder is
     * known.
     */
    private HashMap<String, String> _additionalSummaryInformation;
    private transient MessageFolder _folder;

    /** Reads this folder type's own values out of the summary's additional information. */
    protected abstract void processAdditionalSummaryInformation(HashMap<String, String> value);

    /**
     * Stores the map and runs the subclass hook at once. A null map is stored but skips the hook,
     * so the subclass's own fields are left as they were.
     */
    public void setAdditionalSummaryInformation(HashMap<String, String> value) {
        _additionalSummaryInformation = value;
        if (value != null) {
            processAdditionalSummaryInformation(value);
        }
    }

    @Override
    public void setFolder(MessageFolder folder) {
        // The folder is assigned before the hook runs, so the hook can see it. The same map may be
        // processed twice, once when it is set and once here, so the hook must give the same
        // result each time.
        _folder = folder;
        if (_additionalSummaryInformation != null) {
            processAdditionalSummaryInformation(_additionalSummaryInformation);
        }
    }

    @Override
    public String getMessageID() {
        return _messageID;
    }

    @Override
    public String getSubject() {
        return _subject;
    }

    @Override
    public String getSentInstant() {
        return _sentInstant;
    }

    @Override
    public String getPatientName() {
        return _patientName;
    }

    @Override
    public Patient getPatient() {
        return _patient;
    }

    @Override
    public String getPatientDisplayName() {
        return _patientDisplayName;
    }

    @Override
    public String getLegacySnippet() {
        return _legacySnippet;
    }

    @Override
    public String getRespTakenMessage() {
        return _respTakenMessage;
    }

    @Override
    public String getHighlightsHTML() {
        return _highlightsHTML;
    }

    /** A message the user has not opened yet. */
    @Override
    public boolean isNewMessage() {
        return getRecipientStatus() == MessageSummary.RecipientStatus.New;
    }

    @Override
    public boolean isUserResponsible() {
        return getResponsibility() == MessageSummary.Responsibility.User;
    }

    /** Someone, the user or another, has taken responsibility for the message. */
    @Override
    public boolean isResponsibilityTaken() {
        // Only User and OtherUser count as taken; Unknown, including a responsibility the reply
        // left null, counts as not taken.
        return getResponsibility() == MessageSummary.Responsibility.User
                || getResponsibility() == MessageSummary.Responsibility.OtherUser;
    }

    @Override
    public MessageSummary.Priority getPriority() {
        // Priority is kept as the server's int and converted on each call through
        // MessageSummary.Priority.getFromInt.
        return MessageSummary.Priority.getFromInt(_priority);
    }

    @Override
    public MessageSummary.RecipientStatus getRecipientStatus() {
        // A status the reply left out reads as Unknown, so isNewMessage and isMessageDone give
        // false for it instead of comparing against null.
        return _recipientStatus == null ? MessageSummary.RecipientStatus.Unknown : _recipientStatus;
    }

    @Override
    public MessageSummary.Responsibility getResponsibility() {
        return _responsibility == null ? MessageSummary.Responsibility.Unknown : _responsibility;
    }

    @Override
    public String getEncounterDAT() {
        return _encounterDAT;
    }

    @Override
    public String getMembership() {
        return _membership;
    }

    @Override
    public boolean isPoolMessage() {
        return _isPoolMessage;
    }

    @Override
    public boolean isOverdue() {
        return _isOverdue;
    }

    @Override
    public boolean isMessageDone() {
        return getRecipientStatus() == MessageSummary.RecipientStatus.Done;
    }

    @Override
    public void setDeferred(boolean isDeferred) {
        _isDeferred = isDeferred;
    }

    @Override
    public int getIndicator() {
        return _indicator;
    }

    @Override
    public boolean hasDirectToUser() {
        return _hasDirectToUser;
    }

    @Override
    public boolean hasReplyToAll() {
        return _hasReplyToAll;
    }

    @Override
    public boolean isCommandSupported(EpicCommand command) {
        // With no command list nothing is supported. Otherwise a linear scan compares with == and
        // returns at the first match, so a duplicate entry changes nothing.
        if (_supportedCommands == null) {
            return false;
        }
        for (EpicCommand supported : _supportedCommands) {
            if (supported == command) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Alertable getEditRetractError() {
        return _editRetractError;
    }
}
