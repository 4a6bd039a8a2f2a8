/*
 * The composer's recipient search (server name chosen after the in-basket's neighbours, the code
 * gives none): the typed text with the message it answers (ID, type) and how it is composed
 * (forward or quick note, a workflow send or reminder); the reply lists the users and pools found.
 */
package com.brivitra.inbasket.ibsearch;

import com.brivitra.inbasket.model.Recipient;

import java.io.Serializable;

public final class SearchRecipients {
    public static final String NAME = "Epic.Mobile.InBasket.SearchRecipients";

    private SearchRecipients() {
    }

    public static final class Request implements Serializable {
        private final String _searchText;
        private final String _messageID;
        private final String _messageType;
        private final boolean _isForwardOrQuickNote;
        private final boolean _isSendOrReminder;

        public Request(String searchText, String messageID, String messageType, boolean isForwardOrQuickNote, boolean isSendOrReminder) {
            _searchText = searchText;
            _messageID = messageID;
            _messageType = messageType;
            _isForwardOrQuickNote = isForwardOrQuickNote;
            _isSendOrReminder = isSendOrReminder;
        }
    }

    public static final class Response implements Serializable {
        private Recipient[] _recipients;

        public Recipient[] getRecipients() {
            return _recipients == null ? new Recipient[0] : _recipients;
        }

        public void setRecipients(Recipient[] recipients) {
            _recipients = recipients;
        }
    }
}
