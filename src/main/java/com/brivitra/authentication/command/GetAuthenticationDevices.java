/*
 * Asks the server which authentication devices complete a workflow for the given contexts
 * (AuthenticationRequirement values): the server answers the requirement it chose and its steps,
 * each a list of device IDs in order of preference. Devices this client can't run (not in the
 * client-supported set, or lacking a server capability) are dropped; when a step is left with
 * none, setup is required. Otherwise the callback gets the AuthenticatedUserId to run.
 */
package com.brivitra.authentication.command;

import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.devices.AuthenticationDevice;
import com.brivitra.authentication.devices.AuthenticationDeviceType;
import com.brivitra.communication.BaseCommand;
import com.brivitra.communication.CommandCallback;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.SyntheticCommand;
import com.brivitra.util.CapabilityProvider;
import com.brivitra.util.EnumUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Fetches the workflow for the given contexts. It also filters the server's devices against what
 * this client can run before the workflow reaches the caller.
 */
public final class GetAuthenticationDevices extends BaseCommand<GetAuthenticationDevices.Request, GetAuthenticationDevices.Response, GetAuthenticationDevices.Listener> {

    public static final GetAuthenticationDevices Companion = new GetAuthenticationDevices();

    private GetAuthenticationDevices() {
    }

    @Override
    public String getCommandName() {
        return "Epic.Mobile.Core.Authentication.GetAuthenticationDevices";
    }

    @Override
    public Class<Response> getResponseClass() {
        return Response.class;
    }

    /** Returns a command that stands for the request: cancelling it keeps the callback from being called. */
    public SyntheticCommand<AuthenticatedUserId> execute(Connection connection, EpicSettings settings, int[] contexts, boolean differentUserRequired,
                        AuthenticationDeviceType userIdDeviceType, CapabilityProvider capabilities,
                        Set<AuthenticationDeviceType> clientDevices, GetAuthenticationDevicesCallback callback) {
        // The signed-in user's ID from settings is sent with the contexts and the different-user
        // flag.
        Request request = new Request(contexts, differentUserRequired, settings.getUserID());
        SyntheticCommand<AuthenticatedUserId> command = new SyntheticCommand<>(getCommandName());
        command.beginExecuteWithDelegate(null, null);
        beginCommand(connection, request, new Listener(differentUserRequired, userIdDeviceType, capabilities, clientDevices, callback, command), ResponseCallback.INSTANCE);
        return command;
    }

    public static final class Request {
        private final int[] contexts;
        private final boolean differentUserRequired;
        private final String userID;

        Request(int[] contexts, boolean differentUserRequired, String userID) {
            this.contexts = contexts;
            this.differentUserRequired = differentUserRequired;
            this.userID = userID;
        }
    }

    /**
     * devices holds one list per step, each list holding device IDs in the server's order of
     * preference.
     */
    public static final class Response {
        private int requirement;
        private List<List<String>> devices;
        private String errorMessage;
    }

    /** The request's client side, kept until the reply comes. */
    static final class Listener {
        private final boolean differentUserRequired;
        private final AuthenticationDeviceType userIdDeviceType;
        private final CapabilityProvider capabilities;
        private final Set<AuthenticationDeviceType> clientDevices;
        private final GetAuthenticationDevicesCallback callback;
        private final SyntheticCommand<AuthenticatedUserId> command;

        Listener(boolean differentUserRequired, AuthenticationDeviceType userIdDeviceType, CapabilityProvider capabilities,
                 Set<AuthenticationDeviceType> clientDevices, GetAuthenticationDevicesCallback callback,
                 SyntheticCommand<AuthenticatedUserId> command) {
            this.differentUserRequired = differentUserRequired;
            this.userIdDeviceType = userIdDeviceType;
            this.capabilities = capabilities;
            this.clientDevices = clientDevices;
            this.callback = callback;
            this.command = command;
        }
    }

    static final class ResponseCallback implements CommandCallback<Response, Listener> {
        static final ResponseCallback INSTANCE = new ResponseCallback();

        @Override
        public void onCommandError(CommandError error, Listener listener) {
            if (!listener.command.isExecuting()) {
                return;
            }
            // Transport failures reach the caller as their localized message, through the same
            // method as a server error message.
            listener.callback.onAuthenticationError(error.getLocalizedMessage());
        }

        @Override
        public void onCommandFinished(Response response, Listener listener) {
            if (!listener.command.isExecuting()) {
                return;
            }
            // A server message wins over any devices in the reply; no workflow is built from them.
            if (response.errorMessage != null && !response.errorMessage.isEmpty()) {
                listener.callback.onAuthenticationError(response.errorMessage);
                return;
            }

            ArrayList<ArrayList<AuthenticationDevice>> steps = new ArrayList<>();
            // A null device list leaves steps empty. isValid then fails, and the caller gets
            // onSetupRequired.
            if (response.devices != null) {
                for (List<String> deviceIds : response.devices) {
                    ArrayList<AuthenticationDevice> step = new ArrayList<>();
                    for (String deviceId : deviceIds) {
                        // Each ID is looked up as an AuthenticationDeviceType value; an unknown ID
                        // gives null and is dropped. For example, step ["X", "Y"] with X unknown
                        // and Y supported on both sides becomes a step holding only Y.
                        AuthenticationDeviceType type = EnumUtils.findByValue(AuthenticationDeviceType.class, deviceId);
                        if (type != null && listener.clientDevices.contains(type) && type.isServerSupported(listener.capabilities)) {
                            AuthenticationDevice device = new AuthenticationDevice();
                            device.setDeviceType(type);
                            device.setDeviceID(deviceId);
                            step.add(device);
                        }
                    }
                    // A step is kept even when filtering empties it, so step indexes still match
                    // the server's. The empty step then fails isValid.
                    steps.add(step);
                }
            }

            // The different-user flag becomes the workflow's loginIdRequired, so a login ID is
            // entered exactly when a different user is required.
            AuthenticatedUserId id = new AuthenticatedUserId(response.requirement, listener.differentUserRequired, listener.userIdDeviceType, steps);
            // For example, two steps where the second loses all its devices to filtering make the
            // workflow invalid, so the caller gets onSetupRequired instead of a workflow.
            if (AuthenticatedUserId.isValid(id)) {
                listener.callback.onAuthenticated(id);
            } else {
                listener.callback.onSetupRequired();
            }
        }
    }
}
