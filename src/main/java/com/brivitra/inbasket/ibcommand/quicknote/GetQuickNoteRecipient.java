/*
 * The GetQuickNoteRecipient service's messages: the request names one message; the response gives
 * the quick note's recipients, whether responsibility may be assigned, an alert about invalid
 * recipients and the note's sensitivity settings.
 */
package com.brivitra.inbasket.ibcommand.quicknote;

import com.brivitra.inbasket.model.Alertable;
import com.brivitra.inbasket.model.Recipient;

import java.io.Serializable;

/**
 * Only holds the two nested message types; the private constructor keeps it from being
 * instantiated.
 */
public final class GetQuickNoteRecipient {
    private GetQuickNoteRecipient() {
    }

    /**
     * Has setters and no getters, so nothing in this code reads its two fields back once they are
     * set.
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

    /**
     * Every field starts at Java's default, so a value the reply never sets stays null for the
     * recipients and the alert and false for each flag.
     */
    public static final class Response implements Serializable {
        private Recipient[] _recipients;
        private boolean _canAssignResponsibility;
        private Alertable _invalidRecipientAlert;
        private boolean _sensitiveByDefault;
        private boolean _sensitivityEnabled;
        private boolean _sensitivityLocked;

        /**
         * Returns the stored array itself, not a copy, and null until it is set. This differs from
         * SearchRecipients.Response, which substitutes an empty array, so callers must check for
         * null here.
         */
        public Recipient[] getRecipients() {
            return _recipients;
        }

        public void setRecipients(Recipient[] recipients) {
            _recipients = recipients;
        }

        public boolean getCanAssignResponsibility() {
            return _canAssignResponsibility;
        }

        public void setCanAssignResponsibility(boolean canAssignResponsibility) {
            _canAssignResponsibility = canAssignResponsibility;
        }

        /**
         * Null until set, so a reply without an alert gives the caller nothing to show.
         */
        public Alertable getInvalidRecipientAlert() {
            return _invalidRecipientAlert;
        }

        public void setInvalidRecipientAlert(Alertable invalidRecipientAlert) {
            _invalidRecipientAlert = invalidRecipientAlert;
        }

        /**
         * The three sensitivity flags are stored independently and never checked against one
         * another here; for example, sensitiveByDefault may be true while sensitivityEnabled is
         * false.
         */
        public boolean isSensitiveByDefault() {
            return _sensitiveByDefault;
        }

        public void setSensitiveByDefault(boolean sensitiveByDefault) {
            _sensitiveByDefault = sensitiveByDefault;
        }

        public boolean isSensitivityEnabled() {
            return _sensitivityEnabled;
        }

        public void setSensitivityEnabled(boolean sensitivityEnabled) {
            _sensitivityEnabled = sensitivityEnabled;
        }

        public boolean isSensitivityLocked() {
            return _sensitivityLocked;
        }

        public void setSensitivityLocked(boolean sensitivityLocked) {
            _sensitivityLocked = sensitivityLocked;
        }
    }
}
