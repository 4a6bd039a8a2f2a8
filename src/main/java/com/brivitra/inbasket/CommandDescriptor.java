/*
 * A message as the legacy in-basket services send it: the folder's list summary of type T (made
 * from getMessageSummaryClass, shared so a value set through either is seen by both) and the
 * values only the legacy message carries (details text, patient, list paging marker). The last
 * message of a legacy list may be the list's summary marker instead of a message.
 */
package com.brivitra.inbasket;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.inbasket.ibcommand.composeactions.ComposableMessage;
import com.brivitra.inbasket.model.Alertable;
import com.brivitra.inbasket.model.BaseMessageSummary;
import com.brivitra.inbasket.model.IBBanner;

import java.io.Serializable;

/**
 * The interface methods fall into two groups: values that only the legacy message carries are read
 * from this class's own fields, and every other value is forwarded to the summary returned by
 * getIBMessageSummary.
 */
public abstract class CommandDescriptor<T extends BaseMessageSummary> implements MessageSummary<T>, ComposableMessage, Serializable {
    /**
     * The summary is created on the first call to getIBMessageSummary and reused after that; each
     * forwarding method goes through that call, so none of them reads a null summary.
     */
    private T _summary;
    private String _body;
    private String _htmlMessageBody;
    private String _time;
    private String _toDescription;
    private String _ccDescription;
    private String _patientDemographics;
    private boolean _isMessageListSummary;
    private String _legacyLastMessageIdentifier;
    private IBBanner _messageListBanner;
    private boolean _hasMoreToLoad;
    private String _mtzWarning;
    private String _genderAbbv;
    private String _genderTitle;
    private String _reroutedBannerMessage;

    /**
     * A subclass returns its concrete summary class, which newInstance builds through its
     * no-argument constructor, so that constructor must exist and be accessible.
     */
    protected abstract Class<T> getMessageSummaryClass();

    @Override
    public T getIBMessageSummary() {
        if (_summary == null) {
            try {
                _summary = getMessageSummaryClass().newInstance();
            } catch (ReflectiveOperationException e) {
                // Reflection failures, such as an abstract class or a missing or inaccessible
                // constructor, are wrapped in an unchecked IllegalStateException, so the getter
                // needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return _summary;
    }

    /** The sender's ID, where the folder's message carries one. */
    public String getSenderID() {
        return null;
    }

    /** The sender's name, where the folder's message carries one. */
    public String getSenderName() {
        return null;
    }

    public String getBody() {
        return _body;
    }

    /** Never null: an empty text when the message has no HTML body. */
    public String getHtmlMessageBody() {
        return _htmlMessageBody == null ? "" : _htmlMessageBody;
    }

    public String getTime() {
        return _time;
    }

    public String getToDescription() {
        return _toDescription;
    }

    public String getCcDescription() {
        return _ccDescription;
    }

    @Override
    public boolean hasResponsibleEntity() {
        // Responsibility is read through the summary, so this call can create the summary; null,
        // None and Unknown each count as having no responsible entity.
        MessageSummary.Responsibility responsibility = getResponsibility();
        return responsibility != null && responsibility != MessageSummary.Responsibility.None
                && responsibility != MessageSummary.Responsibility.Unknown;
    }

    @Override
    public String getPatientDemographics() {
        return _patientDemographics;
    }

    @Override
    public boolean isMessageListSummary() {
        return _isMessageListSummary;
    }

    @Override
    public String getLegacyLastMessageIdentifier() {
        return _legacyLastMessageIdentifier;
    }

    @Override
    public IBBanner getMessageListBanner() {
        return _messageListBanner;
    }

    @Override
    public boolean hasMoreToLoad() {
        return _hasMoreToLoad;
    }

    @Override
    public String getMTZWarning() {
        return _mtzWarning;
    }

    @Override
    public String getGenderAbbv() {
        return _genderAbbv;
    }

    @Override
    public String getGenderTitle() {
        return _genderTitle;
    }

    @Override
    public String getReroutedBannerMessage() {
        return _reroutedBannerMessage;
    }

    @Override
    public String getMessageID() {
        // From here on, each method forwards to the summary and creates it on first use; a summary
        // that was just created holds whatever its class's no-argument constructor leaves.
        return getIBMessageSummary().getMessageID();
    }

    @Override
    public String getSubject() {
        return getIBMessageSummary().getSubject();
    }

    @Override
    public String getSentInstant() {
        return getIBMessageSummary().getSentInstant();
    }

    @Override
    public String getPatientName() {
        return getIBMessageSummary().getPatientName();
    }

    @Override
    public Patient getPatient() {
        return getIBMessageSummary().getPatient();
    }

    @Override
    public String getPatientDisplayName() {
        return getIBMessageSummary().getPatientDisplayName();
    }

    @Override
    public String getLegacySnippet() {
        return getIBMessageSummary().getLegacySnippet();
    }

    @Override
    public String getRespTakenMessage() {
        return getIBMessageSummary().getRespTakenMessage();
    }

    @Override
    public String getHighlightsHTML() {
        return getIBMessageSummary().getHighlightsHTML();
    }

    @Override
    public boolean isNewMessage() {
        return getIBMessageSummary().isNewMessage();
    }

    @Override
    public boolean isUserResponsible() {
        return getIBMessageSummary().isUserResponsible();
    }

    @Override
    public boolean isResponsibilityTaken() {
        return getIBMessageSummary().isResponsibilityTaken();
    }

    @Override
    public Priority getPriority() {
        return getIBMessageSummary().getPriority();
    }

    @Override
    public RecipientStatus getRecipientStatus() {
        return getIBMessageSummary().getRecipientStatus();
    }

    @Override
    public Responsibility getResponsibility() {
        return getIBMessageSummary().getResponsibility();
    }

    @Override
    public String getEncounterDAT() {
        return getIBMessageSummary().getEncounterDAT();
    }

    @Override
    public String getMembership() {
        return getIBMessageSummary().getMembership();
    }

    @Override
    public void setFolder(MessageFolder folder) {
        // The folder is written into the summary rather than into this object, so later reads
        // through getIBMessageSummary see it.
        getIBMessageSummary().setFolder(folder);
    }

    @Override
    public boolean isPoolMessage() {
        return getIBMessageSummary().isPoolMessage();
    }

    @Override
    public boolean isOverdue() {
        return getIBMessageSummary().isOverdue();
    }

    @Override
    public boolean isMessageDone() {
        return getIBMessageSummary().isMessageDone();
    }

    @Override
    public void setDeferred(boolean isDeferred) {
        // As with setFolder, the deferred flag is stored only in the summary.
        getIBMessageSummary().setDeferred(isDeferred);
    }

    @Override
    public int getIndicator() {
        return getIBMessageSummary().getIndicator();
    }

    @Override
    public boolean hasDirectToUser() {
        return getIBMessageSummary().hasDirectToUser();
    }

    @Override
    public boolean hasReplyToAll() {
        return getIBMessageSummary().hasReplyToAll();
    }

    @Override
    public boolean isCommandSupported(EpicCommand command) {
        // Support is decided only by the summary; no flag of EpicCommand is consulted here.
        return getIBMessageSummary().isCommandSupported(command);
    }

    @Override
    public Alertable getEditRetractError() {
        return getIBMessageSummary().getEditRetractError();
    }
}
