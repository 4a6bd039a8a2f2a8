/*
 * The server call that runs an in-basket command on a message (Epic.Mobile.InBasket.ExecuteCommand;
 * legacy servers: ...2010-01.Services.InBasket.ExecuteCommand) and its reply: a message to show
 * and what the message screen does next.
 */
package com.brivitra.inbasket.executor;

import java.io.Serializable;

public final class ExecuteCommand {
    public static final String NAME = "Epic.Mobile.InBasket.ExecuteCommand";
    public static final String LEGACY_NAME = "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.ExecuteCommand";

    private ExecuteCommand() {
    }

    public static class Request implements Serializable {
        private final String _messageID;
        private final String _membership;
        private final String _messageType;
        private final String _messageTypeDef;
        private final String _commandID;
        private final String _patientID;
        private final int _recipientStatus;
        private final String _extraParams;

        public Request(String messageID, String membership, String messageType, String messageTypeDef, String commandID,
                       String patientID, int recipientStatus, String extraParams) {
            _messageID = messageID;
            _membership = membership;
            _messageType = messageType;
            _messageTypeDef = messageTypeDef;
            _commandID = commandID;
            _patientID = patientID;
            _recipientStatus = recipientStatus;
            _extraParams = extraParams;
        }
    }

    public static class Response implements Serializable {
        private String _message;
        private String _action;

        public String getMessage() {
            return _message;
        }

        /** The next action the server names; Refresh when it names none it knows. */
        public CommandResultListener.Action getAction() {
            for (CommandResultListener.Action action : CommandResultListener.Action.values()) {
                if (action.name().equals(_action)) {
                    return action;
                }
            }
            return CommandResultListener.Action.Refresh;
        }
    }
}
