/*
 * Checks a user's login ID and password for an authentication step (CredentialsFragment): the
 * server answers the user's login ID, or why the user is invalid and whether another try may
 * follow. A failed command reports onValidationFailed.
 */
package com.brivitra.authentication.command;

import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.communication.BaseCommand;
import com.brivitra.communication.CommandCallback;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;

/**
 * Runs the server's user check through BaseCommand: execute builds a Request, and beginCommand
 * hands the reply or error to ResponseCallback, which picks one of the three Callback methods.
 */
public final class ValidateUser extends BaseCommand<ValidateUser.Request, ValidateUser.Response, ValidateUser.Callback> {

    /**
     * The private constructor makes this the only instance, so every caller goes through
     * Companion.execute.
     */
    public static final ValidateUser Companion = new ValidateUser();

    private ValidateUser() {
    }

    public interface Callback {
        void onValidationFailed();

        void onUserValidated(String loginId);

        void onUserInvalid(String errorMessage, boolean isRetryable);
    }

    @Override
    public String getCommandName() {
        return "Epic.Mobile.Core.Authentication.ValidateUser";
    }

    @Override
    public Class<Response> getResponseClass() {
        // The reply is read into Response, whose private fields only ResponseCallback reads.
        return Response.class;
    }

    public void execute(Connection connection, EpicSettings settings, String loginID, String password, AuthenticationRequirement context,
                        String deviceID, boolean differentUserAllowed, String currentUserID, Callback callback) {
        // A null context is sent as 0, the same value UnspecifiedWorkflow holds, so omitting the
        // requirement reads as the unspecified workflow.
        Request request = new Request(loginID, password, context != null ? context.getValue() : 0, deviceID, differentUserAllowed, currentUserID);
        // The shared ResponseCallback.INSTANCE holds no state, so one instance serves every call;
        // the caller's callback travels alongside it.
        beginCommand(connection, request, callback, ResponseCallback.INSTANCE);
    }

    /**
     * Holds execute's arguments, with the requirement already turned into its number.
     */
    public static final class Request {
        private final String loginID;
        private final String password;
        private final int context;
        private final String deviceID;
        private final boolean differentUserAllowed;
        private final String currentUserID;

        Request(String loginID, String password, int context, String deviceID, boolean differentUserAllowed, String currentUserID) {
            this.loginID = loginID;
            this.password = password;
            this.context = context;
            this.deviceID = deviceID;
            this.differentUserAllowed = differentUserAllowed;
            this.currentUserID = currentUserID;
        }
    }

    /**
     * A successful reply carries loginID; a rejected one carries errorMessage and whether another
     * try is allowed.
     */
    public static final class Response {
        private String loginID;
        private String errorMessage;
        private boolean isRetryable;
    }

    static final class ResponseCallback implements CommandCallback<Response, Callback> {
        static final ResponseCallback INSTANCE = new ResponseCallback();

        @Override
        public void onCommandError(CommandError error, Callback callback) {
            // Any command error, of whatever kind, becomes onValidationFailed; the CommandError's
            // details are not passed on.
            callback.onValidationFailed();
        }

        @Override
        public void onCommandFinished(Response response, Callback callback) {
            // Only a null or empty errorMessage counts as success. For example, errorMessage ""
            // with loginID "jdoe" gives onUserValidated("jdoe"), while errorMessage "Locked" with
            // isRetryable false gives onUserInvalid("Locked", false); loginID is not checked on
            // the success path.
            if (response.errorMessage == null || response.errorMessage.isEmpty()) {
                callback.onUserValidated(response.loginID);
            } else {
                callback.onUserInvalid(response.errorMessage, response.isRetryable);
            }
        }
    }
}
