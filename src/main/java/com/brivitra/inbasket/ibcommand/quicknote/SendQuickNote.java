/*
 * The SendQuickNote service's messages: the request sends a quick note (the note entity, its save
 * action, the recipients and the command it answers) for one message; the response carries the
 * outcome's alert, whether it was a routing error, the recipients checked as out of office and the
 * message's new status.
 */
package com.brivitra.inbasket.ibcommand.quicknote;

import com.brivitra.clinical.model.notes.Note;
import com.brivitra.communication.ServerInfo;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.model.Alertable;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.Recipient;

import java.io.Serializable;

public final class SendQuickNote {
    private SendQuickNote() {
    }

    /**
     * The save action goes on the note entity (its SaveAction field). The server info is taken for
     * the callers' sake; nothing in the request depends on it.
     */
    public static Request createRequest(String messageID, String membership, int saveAction, boolean hasResponsibleRecipient,
                                        String checkedOOCRecipients, Note note, IBCommand command, Recipient[] recipients,
                                        ServerInfo serverInfo) {
        com.brivitra.haiku.resources.note.entity.Note entity = note.getEntity();
        entity.SaveAction = saveAction;
        return new Request(messageID, membership, hasResponsibleRecipient, checkedOOCRecipients, entity, command, recipients);
    }

    public static final class Request implements Serializable {
        private final String _messageID;
        private final String _membership;
        private final boolean _hasResponsibleRecipient;
        private final String _checkedOOCRecipients;
        private final com.brivitra.haiku.resources.note.entity.Note _note;
        private final IBCommand _command;
        private final Recipient[] _recipients;

        Request(String messageID, String membership, boolean hasResponsibleRecipient, String checkedOOCRecipients,
                com.brivitra.haiku.resources.note.entity.Note note, IBCommand command, Recipient[] recipients) {
            _messageID = messageID;
            _membership = membership;
            _hasResponsibleRecipient = hasResponsibleRecipient;
            _checkedOOCRecipients = checkedOOCRecipients;
            _note = note;
            _command = command;
            _recipients = recipients;
        }
    }

    public static final class Response implements Serializable {
        private Alertable _alertable;
        private boolean _isRoutingError;
        private String _checkedOOCRecipients;
        private MessageSummary.RecipientStatus _messageStatus;

        public Alertable getAlertable() {
            return _alertable;
        }

        public void setAlertable(Alertable alertable) {
            _alertable = alertable;
        }

        public boolean getIsRoutingError() {
            return _isRoutingError;
        }

        public void setIsRoutingError(boolean isRoutingError) {
            _isRoutingError = isRoutingError;
        }

        public String getCheckedOOCRecipients() {
            return _checkedOOCRecipients;
        }

        public void setCheckedOOCRecipients(String checkedOOCRecipients) {
            _checkedOOCRecipients = checkedOOCRecipients;
        }

        public MessageSummary.RecipientStatus getMessageStatus() {
            return _messageStatus;
        }

        public void setMessageStatus(int messageStatus) {
            _messageStatus = MessageSummary.RecipientStatus.getRecipientStatusFromInt(messageStatus);
        }
    }
}
