/*
 * The legacy SendMsg service's messages (urn:...2010-01.Services.InBasket.SendMsg): the request
 * sends a new message, a reply or a forward in one call; the response is one result string,
 * "outcome^error message^checked recipients" (outcome 1 success, 2 out of office, else failure),
 * which processResultStr splits before the outcome is read.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.Recipient;

import java.io.Serializable;
import java.util.List;

/**
 * Groups the legacy send service's request and response. The Request converts its inputs once, in
 * the constructor: the recipient list becomes an array and the priority enum becomes its integer
 * value. The Response receives one raw result string through its setter. processResultStr must
 * then be called to fill the outcome, error message and checked recipients, which the getters only
 * read.
 */
public final class SendMsg {
    private SendMsg() {
    }

    public static final class Request implements Serializable {
        private final Recipient[] _recipients;
        private final int _priority;
        private final boolean _callMe;
        private final boolean _sensitive;
        private final String _body;
        private final String _subject;
        private final String _checkedOOCRecipients;
        private final String _patientID;
        private final IBCommand _command;
        private final String _messageID;
        private final String _membership;
        private final String _messageType;
        private final boolean _hidePatientBanner;

        public Request(List<Recipient> recipients, MessageSummary.Priority priority, boolean callMe, boolean sensitive,
                       String body, String subject, String checkedOOCRecipients, String patientID, IBCommand command,
                       String messageID, String membership, String messageType, boolean hidePatientBanner) {
            // The list is copied into a new array, so later changes to the caller's list do not
            // reach the request.
            _recipients = recipients.toArray(new Recipient[0]);
            // A null priority is sent as Routine's value.
            _priority = priority == null ? MessageSummary.Priority.Routine.value : priority.value;
            _callMe = callMe;
            _sensitive = sensitive;
            _body = body;
            _subject = subject;
            _checkedOOCRecipients = checkedOOCRecipients;
            _patientID = patientID;
            _command = command;
            _messageID = messageID;
            _membership = membership;
            _messageType = messageType;
            _hidePatientBanner = hidePatientBanner;
        }
    }

    public static final class Response implements Serializable {
        public enum SendOutcome {Failure, Success, OutOfOffice}

        private String _sendMsgResult;
        /**
         * The outcome is Failure until processResultStr runs, so reading it before parsing reports
         * failure.
         */
        private SendOutcome _sendOutcome = SendOutcome.Failure;
        private String _errorMessage;
        private String _checkedRecipients;

        public void setSendMsgResult(String sendMsgResult) {
            _sendMsgResult = sendMsgResult;
        }

        public void processResultStr() {
            // The -1 limit keeps trailing empty parts: "1^^" gives ("1", "", ""), so the error and
            // checked recipients are empty strings, not null. A null or empty result gives one
            // empty part, which means Failure with both extras null. "2^Away" gives OutOfOffice,
            // error "Away" and null recipients.
            String[] parts = (_sendMsgResult == null ? "" : _sendMsgResult).split("\\^", -1);
            _sendOutcome = "1".equals(parts[0]) ? SendOutcome.Success
                    : "2".equals(parts[0]) ? SendOutcome.OutOfOffice : SendOutcome.Failure;
            _errorMessage = parts.length > 1 ? parts[1] : null;
            _checkedRecipients = parts.length > 2 ? parts[2] : null;
        }

        public SendOutcome getSendOutcome() {
            return _sendOutcome;
        }

        /**
         * Returns null when the result string had no caret.
         */
        public String errorMessage() {
            return _errorMessage;
        }

        public String getCheckedRecipients() {
            return _checkedRecipients;
        }
    }
}
