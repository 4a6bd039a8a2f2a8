/*
 * Loads one co-sign (HIM deficiency) message (Epic.Mobile.InBasket.HIM.LoadCosignOrderMessageItem):
 * the request names the message and its membership; the reply carries the message with its
 * deficiency orders, and the commands that apply to it.
 */
package com.brivitra.inbasket.cosign;

import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.him.DeficiencyMessageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LoadCosignOrderMessageItem {
    private LoadCosignOrderMessageItem() {
    }

    public static class Request implements Serializable {
        private final String _messageID;
        private final String _membership;

        public Request(String messageID, String membership) {
            _messageID = messageID;
            _membership = membership;
        }
    }

    public static class Response implements Serializable {
        private DeficiencyMessageItem _messageItem;
        private ArrayList<IBCommand> _commands;

        public Response() {
        }

        public Response(DeficiencyMessageItem messageItem, List<IBCommand> commands) {
            _messageItem = messageItem;
            _commands = commands == null ? null : new ArrayList<>(commands);
        }

        public DeficiencyMessageItem getMessageItem() {
            return _messageItem;
        }

        /** The message's commands; the screen appends its own (ViewReport, MarkUnread) to them. */
        public List<IBCommand> getCommands() {
            if (_commands == null) {
                _commands = new ArrayList<>();
            }
            return _commands;
        }
    }
}
