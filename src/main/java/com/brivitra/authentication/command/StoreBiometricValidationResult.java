/*
 * Tells the server a user passed a biometric authentication step (BiometricAuthenticationFragment):
 * the server records it and answers the user's ID, or an error message.
 */
package com.brivitra.authentication.command;

import com.brivitra.communication.BaseCommand;
import com.brivitra.communication.CommandCallback;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;

/**
 * Stateless sender for a passed biometric check; its single instance is shared by all callers.
 */
public final class StoreBiometricValidationResult extends BaseCommand<StoreBiometricValidationResult.Request, StoreBiometricValidationResult.Response, StoreBiometricValidationResult.Callback> {

    public static final StoreBiometricValidationResult INSTANCE = new StoreBiometricValidationResult();

    private StoreBiometricValidationResult() {
    }

    /**
     * ResponseCallback calls one of these per outcome. onBiometricError means the command itself
     * failed, onErrorMessage that the server refused, and onEmpIdSubmitted that it recorded the
     * result.
     */
    public interface Callback {
        void onBiometricError(CommandError error);

        void onErrorMessage(String errorMessage);

        void onEmpIdSubmitted(String empId);
    }

    @Override
    public String getCommandName() {
        return "Epic.Mobile.Core.Authentication.StoreBiometricValidationResult";
    }

    @Override
    public Class<Response> getResponseClass() {
        return Response.class;
    }

    /**
     * Unlike the other authentication commands, the context here is sent as a String, exactly as
     * the caller passes it.
     */
    public void execute(Connection connection, String loginID, String deviceID, String context, boolean differentUserAllowed, Callback callback) {
        beginCommand(connection, new Request(loginID, deviceID, context, differentUserAllowed), callback, ResponseCallback.INSTANCE);
    }

    public static final class Request {
        private final String loginID;
        private final String deviceID;
        private final String context;
        private final boolean differentUserAllowed;

        Request(String loginID, String deviceID, String context, boolean differentUserAllowed) {
            this.loginID = loginID;
            this.deviceID = deviceID;
            this.context = context;
            this.differentUserAllowed = differentUserAllowed;
        }
    }

    public static final class Response {
        private String empID;
        private String errorMessage;
    }

    static final class ResponseCallback implements CommandCallback<Response, Callback> {
        static final ResponseCallback INSTANCE = new ResponseCallback();

        @Override
        public void onCommandError(CommandError error, Callback callback) {
            // The raw CommandError is handed over, not its message, so the step decides how to
            // present it.
            callback.onBiometricError(error);
        }

        @Override
        public void onCommandFinished(Response response, Callback callback) {
            // A null or empty message counts as success, so empID is passed on even when it is
            // null.
            if (response.errorMessage == null || response.errorMessage.isEmpty()) {
                callback.onEmpIdSubmitted(response.empID);
            } else {
                callback.onErrorMessage(response.errorMessage);
            }
        }
    }
}
