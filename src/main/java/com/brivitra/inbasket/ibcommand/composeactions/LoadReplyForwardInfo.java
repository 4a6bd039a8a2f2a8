/*
 * The LoadReplyForwardInfo service's messages: the request names the message and the command
 * (reply, reply all, forward); the response gives what the compose page starts from: subject,
 * original content and its header, priority, call-me flag, recipients, the patient banner and
 * an alert about invalid recipients. Without the service (or for a new message) the page builds
 * the response locally from the command: a reply or forward takes the message's subject, its
 * sender and time as the content's header and its body as the content, and a reply goes to the
 * sender; routine priority, the patient's name as banner, shown as the folder settings last said.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.InBasketHolder;
import com.brivitra.inbasket.InBasketResponse;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.model.Alertable;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.Recipient;

import java.io.Serializable;

/**
 * Groups the beans for loading the starting content of a reply or forward. The Request only
 * collects the message ID, membership and command through setters. The Response is filled in one
 * of two ways: field by field through its setters, or all at once by its second constructor. That
 * constructor derives the subject, quoted content, reply recipient, responsibility flag and
 * patient banner from a local message and the cached in-basket settings.
 */
public final class LoadReplyForwardInfo {
    /**
     * The private constructor means only the nested types are used.
     */
    private LoadReplyForwardInfo() {
    }

    public static final class Request implements Serializable {
        private String _messageID;
        private String _membership;
        private IBCommand _command;

        public void setMessageID(String messageID) {
            _messageID = messageID;
        }

        public void setMembership(String membership) {
            _membership = membership;
        }

        public void setCommand(IBCommand command) {
            _command = command;
        }
    }

    public static final class Response implements Serializable {
        /**
         * These defaults mean a bare Response still gives an empty subject, routine priority and
         * an empty recipient array rather than nulls. This covers the no-arg constructor and any
         * command that is not reply, reply-all or forward. Content, header and banner text stay
         * null.
         */
        private String _subject = "";
        private String _messageContent;
        private String _messageContentHeader;
        private MessageSummary.Priority _priority = MessageSummary.Priority.Routine;
        private boolean _shouldCallMe;
        private Recipient[] _recipients = new Recipient[0];
        private boolean _canAssignResponsibility;
        private Alertable _invalidRecipientAlert;
        private String _patientBannerMessage;
        private boolean _showPatientBanner;

        /**
         * Empty constructor, used when the fields are filled through the setters.
         */
        public Response() {
        }

        public Response(ComposableMessage message, IBCommand command, boolean canAssignResponsibility, String messageType,
                        IBPatient patient, EpicSettings settings, Context context) {
            _canAssignResponsibility = canAssignResponsibility;
            EpicCommand epicCommand = command.getEpicCommand();
            // Only reply, reply-all and forward copy from the message. Any other command, such as
            // a new message, keeps the defaults above and never reads message on this path.
            if (epicCommand == EpicCommand.Reply || epicCommand == EpicCommand.ReplyToAll || epicCommand == EpicCommand.Forward) {
                _subject = message.getSubject();
                // For example, sender name "Triage" and time "09:15" give the header "Triage
                // 09:15"; a null name or time appears as the text null.
                _messageContentHeader = message.getSenderName() + " " + message.getTime();
                // A null body stays null instead of being passed to TextHelper.brToNewline.
                _messageContent = message.getBody() == null ? null : TextHelper.brToNewline(message.getBody());
                // Forward leaves the recipients empty. Reply and reply-all both start with the
                // sender as the only recipient, so reply-all adds no other recipients here.
                if (epicCommand != EpicCommand.Forward) {
                    _recipients = new Recipient[]{new Recipient(message.getSenderID(), message.getSenderName())};
                }
            }
            // The banner text is the patient's display name, or null when there is no patient.
            _patientBannerMessage = patient == null ? null : patient.getDisplayName();
            InBasketResponse inBasket = InBasketHolder.getInBasket(settings);
            // The banner is shown only when there is a patient. It defaults to shown when no
            // in-basket or folder settings are cached, and otherwise follows the folder's flag.
            // For example, a patient with a folder flag of false gives false; a patient with no
            // cached in-basket gives true.
            _showPatientBanner = patient != null && (inBasket == null || inBasket.getFolderSettings() == null
                    || inBasket.getFolderSettings().getShowPatientBanner());
        }

        public String getSubject() {
            return _subject;
        }

        public void setSubject(String subject) {
            _subject = subject;
        }

        public String getMessageContent() {
            return _messageContent;
        }

        public void setMessageContent(String messageContent) {
            _messageContent = messageContent;
        }

        public String getMessageContentHeader() {
            return _messageContentHeader;
        }

        public void setMessageContentHeader(String messageContentHeader) {
            _messageContentHeader = messageContentHeader;
        }

        public MessageSummary.Priority getPriority() {
            return _priority;
        }

        /**
         * The wire integer is stored as the enum from Priority.getFromInt, so getPriority returns
         * whatever that mapping yields.
         */
        public void setPriority(int priority) {
            _priority = MessageSummary.Priority.getFromInt(priority);
        }

        public boolean isShouldCallMe() {
            return _shouldCallMe;
        }

        public void setShouldCallMe(boolean shouldCallMe) {
            _shouldCallMe = shouldCallMe;
        }

        public Recipient[] getRecipients() {
            return _recipients;
        }

        public void setRecipients(Recipient[] recipients) {
            // The value is stored as given, so setting null replaces the empty-array default and
            // getRecipients then returns null.
            _recipients = recipients;
        }

        public boolean getCanAssignResponsibility() {
            return _canAssignResponsibility;
        }

        public void setCanAssignResponsibility(boolean canAssignResponsibility) {
            _canAssignResponsibility = canAssignResponsibility;
        }

        public Alertable getInvalidRecipientAlert() {
            return _invalidRecipientAlert;
        }

        public void setInvalidRecipientAlert(Alertable invalidRecipientAlert) {
            _invalidRecipientAlert = invalidRecipientAlert;
        }

        public String getPatientBannerMessage() {
            return _patientBannerMessage;
        }

        public void setPatientBannerMessage(String patientBannerMessage) {
            _patientBannerMessage = patientBannerMessage;
        }

        public boolean getShowPatientBanner() {
            return _showPatientBanner;
        }

        public void setShowPatientBanner(boolean showPatientBanner) {
            _showPatientBanner = showPatientBanner;
        }
    }
}
