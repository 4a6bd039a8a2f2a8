/*
 * Hands the server the passcode of a native two-factor step, encrypted with the key of the given
 * version (Native2FAHostFragment): the server checks it and answers the user's ID, or an error
 * message.
 */
package com.brivitra.authentication.command;

import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.communication.BaseCommand;
import com.brivitra.communication.CommandCallback;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;

/**
 * Stateless sender for an encrypted passcode; its single instance is shared by all callers.
 */
public final class StoreOTPAuthResult extends BaseCommand<StoreOTPAuthResult.Request, StoreOTPAuthResult.Response, StoreOTPAuthResultCallback> {

    public static final StoreOTPAuthResult Companion = new StoreOTPAuthResult();

    private StoreOTPAuthResult() {
    }

    @Override
    public String getCommandName() {
        return "Epic.Mobile.Core.Authentication.StoreOTPAuthResult";
    }

    @Override
    public Class<Response> getResponseClass() {
        return Response.class;
    }

    /**
     * The passcode arrives already encrypted, and keyVersion tells the server which key was used.
     * This command sends both as given.
     */
    public void execute(Connection connection, String deviceID, String keyVersion, AuthenticationRequirement context, String encryptedPasscode,
                        boolean differentUserAllowed, String currentUserID, StoreOTPAuthResultCallback callback) {
        // A null requirement is sent as context 0.
        Request request = new Request(deviceID, keyVersion, context != null ? context.getValue() : 0, encryptedPasscode, differentUserAllowed, currentUserID);
        beginCommand(connection, request, callback, ResponseCallback.INSTANCE);
    }

    public static final class Request {
        private final String deviceID;
        private final String keyVersion;
        private final int context;
        private final String encryptedPasscode;
        private final boolean differentUserAllowed;
        private final String currentUserID;

        Request(String deviceID, String keyVersion, int context, String encryptedPasscode, boolean differentUserAllowed, String currentUserID) {
            this.deviceID = deviceID;
            this.keyVersion = keyVersion;
            this.context = context;
            this.encryptedPasscode = encryptedPasscode;
            this.differentUserAllowed = differentUserAllowed;
            this.currentUserID = currentUserID;
        }
    }

    /**
     * userID is read only on success, and errorMessage decides which branch is taken.
     */
    public static final class Response {
        private String userID;
        private String errorMessage;
    }

    static final class ResponseCallback implements CommandCallback<Response, StoreOTPAuthResultCallback> {
        static final ResponseCallback INSTANCE = new ResponseCallback();

        @Override
        public void onCommandError(CommandError error, StoreOTPAuthResultCallback callback) {
            // Command failures and server messages both end in onRequestFailed. The callback
            // cannot tell a transport error from a refused passcode.
            callback.onRequestFailed(error.getLocalizedMessage());
        }

        @Override
        public void onCommandFinished(Response response, StoreOTPAuthResultCallback callback) {
            // A null or empty message counts as success, and userID is passed on even when it is
            // null.
            if (response.errorMessage == null || response.errorMessage.isEmpty()) {
                callback.onOTPAuthResultStored(response.userID);
            } else {
                callback.onRequestFailed(response.errorMessage);
            }
        }
    }
}
