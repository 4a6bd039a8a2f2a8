/*
 * Asks the server for a user's native two-factor step (Native2FAHostFragment): where to listen for
 * the push answer (SignalR service and token, event notification client and token), the key that
 * encrypts a typed passcode, the user's login ID and token, and how long the step may take; or an
 * error message.
 */
package com.brivitra.authentication.command;

import com.brivitra.communication.BaseCommand;
import com.brivitra.communication.CommandCallback;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;

/**
 * Stateless sender for the settings request; its single instance is shared by all callers.
 */
public final class GetNative2FASettings extends BaseCommand<GetNative2FASettings.Request, GetNative2FASettings.Response, GetNative2FASettingsCallback> {

    public static final GetNative2FASettings Companion = new GetNative2FASettings();

    private GetNative2FASettings() {
    }

    @Override
    public String getCommandName() {
        return "Epic.Mobile.Core.Authentication.GetNative2FASettings";
    }

    @Override
    public Class<Response> getResponseClass() {
        return Response.class;
    }

    /**
     * The login ID and context are sent as given, and the reply is handed over whole through the
     * shared ResponseCallback.
     */
    public void execute(String loginID, int context, Connection connection, GetNative2FASettingsCallback callback) {
        beginCommand(connection, new Request(loginID, context), callback, ResponseCallback.INSTANCE);
    }

    public static final class Request {
        private final String loginID;
        private final int context;

        Request(String loginID, int context) {
            this.loginID = loginID;
            this.context = context;
        }
    }

    /**
     * Nothing here is checked: a reply carrying errorMessage still reaches
     * onNative2FASettingsLoaded, so the receiver must test getErrorMessage before using the other
     * fields.
     */
    public static final class Response {
        private String errorMessage;
        private String signalRServiceUrl;
        private String signalRAccessToken;
        private String key;
        private String subKey;
        private String eventNotificationClientID;
        private String eventNotificationAccessToken;
        private String loginID;
        private String oauthToken;
        private int timeout;

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getSignalRServiceUrl() {
            return signalRServiceUrl;
        }

        public String getSignalRAccessToken() {
            return signalRAccessToken;
        }

        public String getKey() {
            return key;
        }

        public String getSubKey() {
            return subKey;
        }

        public String getEventNotificationClientID() {
            return eventNotificationClientID;
        }

        public String getEventNotificationAccessToken() {
            return eventNotificationAccessToken;
        }

        public String getLoginID() {
            return loginID;
        }

        public String getOauthToken() {
            return oauthToken;
        }

        /** Seconds the step may take. */
        public int getTimeoutAsInt() {
            // timeout is an int field, so it reads 0 unless the reply set it.
            return timeout;
        }
    }

    static final class ResponseCallback implements CommandCallback<Response, GetNative2FASettingsCallback> {
        static final ResponseCallback INSTANCE = new ResponseCallback();

        @Override
        public void onCommandError(CommandError error, GetNative2FASettingsCallback callback) {
            // Only a failed command comes here, as its localized message. An error the server
            // reports in errorMessage arrives through onCommandFinished instead.
            callback.onRequestFailed(error.getLocalizedMessage());
        }

        @Override
        public void onCommandFinished(Response response, GetNative2FASettingsCallback callback) {
            // The whole Response is passed on, errorMessage included, with no success or failure
            // split.
            callback.onNative2FASettingsLoaded(response);
        }
    }
}
