/*
 * The ReplyForwardMessage service's messages: the request sends a reply or forward of one message
 * (subject, body lines, call-me flag, priority number, recipients and the command it answers); the
 * response carries the outcome's alert, the recipients checked as out of office and the message's
 * new status.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.model.Alertable;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.Recipient;

import java.io.Serializable;

/**
 * Groups the request and response for sending a reply or forward. The Request is immutable: one
 * constructor call sets every field, and it has no getters, so its values leave only through
 * serialization. The Response is filled by setters, which convert the status integer to a
 * RecipientStatus, and is read back through its getters.
 */
public final class ReplyForwardMessage {
    /**
     * The private constructor means only the nested types are used.
     */
    private ReplyForwardMessage() {
    }

    public static final class Request implements Serializable {
        private final String _messageID;
        private final String _membership;
        private final String _subject;
        private final String[] _messageLines;
        private final boolean _callMe;
        private final int _priority;
        private final boolean _hasResponsibleRecipient;
        private final String _checkedOOCRecipients;
        private final boolean _hidePatientBanner;
        private final IBCommand _command;
        private final Recipient[] _recipients;

        /**
         * The arrays are kept by reference, not copied. Changing messageLines or recipients after
         * construction therefore changes what the request holds.
         */
        public Request(String messageID, String membership, String subject, String[] messageLines, boolean callMe,
                       int priority, boolean hasResponsibleRecipient, String checkedOOCRecipients,
                       boolean hidePatientBanner, IBCommand command, Recipient[] recipients) {
            _messageID = messageID;
            _membership = membership;
            _subject = subject;
            _messageLines = messageLines;
            _callMe = callMe;
            // The priority is already the integer wire value here, unlike SendMsg.Request, which
            // takes the enum.
            _priority = priority;
            _hasResponsibleRecipient = hasResponsibleRecipient;
            _checkedOOCRecipients = checkedOOCRecipients;
            _hidePatientBanner = hidePatientBanner;
            _command = command;
            _recipients = recipients;
        }
    }

    public static final class Response implements Serializable {
        /**
         * Each response field stays null until its setter runs, so a caller checking for an error
         * alert must allow for null.
         */
        private Alertable _errorMessage;
        private String _checkedOOCRecipients;
        private MessageSummary.RecipientStatus _messageStatus;

        public Alertable getErrorMessage() {
            return _errorMessage;
        }

        public void setErrorMessage(Alertable errorMessage) {
            _errorMessage = errorMessage;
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

        /**
         * The status arrives as an integer and is stored as the RecipientStatus from
         * getRecipientStatusFromInt; getMessageStatus returns null until this setter has run.
         */
        public void setMessageStatus(int messageStatus) {
            _messageStatus = MessageSummary.RecipientStatus.getRecipientStatusFromInt(messageStatus);
        }
    }
}
