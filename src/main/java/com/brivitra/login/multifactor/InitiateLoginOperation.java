/*
 * Sends an InitiateLogin call and turns its reply into a MultiFactorResult. The constructor builds
 * the transport request from the factor, identifier, application, platform and install IDs, while
 * the base command carries only an empty Object request. When execution finishes without an error,
 * applyResponse copies the reply into the result before the base method runs.
 */
package com.brivitra.login.multifactor;

import android.text.TextUtils;

import com.brivitra.communication.AuthenticationStatus;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.EpicSettings;
import com.brivitra.login.multifactor.ecf.InitiateLogin;

public class InitiateLoginOperation extends Command<Object, MultiFactorResult> {
    private final InitiateLogin.Request request;
    /**
     * Returned by getTransportResponse and read back in finishExecuteWithError.
     */
    private final InitiateLogin.Response response = new InitiateLogin.Response();

    
    @Override
    protected InitiateLogin.Request getTransportRequest() {
        return this.request;
    }

    
    @Override
    protected InitiateLogin.Response getTransportResponse() {
        return this.response;
    }

    @Override
    protected void finishExecuteWithError(CommandError commandError) {
        // A null error means success; the result is filled before the base method is called.
        if (commandError == null) {
            applyResponse(getTransportResponse(), getResponse());

        }
        super.finishExecuteWithError(commandError);
    }

    /**
     * Checks run in a fixed priority: missing factor configuration, then a non-empty error
     * message, then a challenge session, and the first match wins. For example, a reply with both
     * an error message and a session is Failed. Anything else, such as an empty reply, is Failed
     * with no message.
     */
    private void applyResponse(InitiateLogin.Response loginResponse, MultiFactorResult result) {
        if (loginResponse.isFactorConfigurationMissing()) {
            result.setFactorConfigurationMissing(loginResponse.isFactorConfigurationMissing());
            result.setStatus(AuthenticationStatus.Failed);
        } else if (!TextUtils.isEmpty(loginResponse.getErrorMessage())) {
            result.setErrorMessage(loginResponse.getErrorMessage());
            result.setStatus(AuthenticationStatus.Failed);
        } else if (loginResponse.getChallengeSession() != null) {
            // The challenge session's token and timeout are stored as settings for the next step.
            EpicSettings epicSettings = new EpicSettings(null);
            epicSettings.setSessionToken(loginResponse.getChallengeSession().getToken());
            epicSettings.setSessionTimeout(loginResponse.getChallengeSession().getTimeout());
            result.setEpicSettings(epicSettings);
            result.setStatus(AuthenticationStatus.Success);
            result.setNextChallenge(loginResponse.getNextChallenge());
        } else {
            result.setStatus(AuthenticationStatus.Failed);
        }
    }

    public InitiateLoginOperation(
            Connection connection,
            InitiateLoginParams params,
            int appId,
            int platformId,
            String sessionKey
    ) {
        super(connection, "Epic.Mobile.Core.Authentication.InitiateLogin", new Object(), MultiFactorResult.class);
        // This is what lets MultiFactorClientInfo mark the request as "Unauthenticated".
        setRequiresAuthentication(false);
        setOptions(
                ConnectionOption.AlwaysComplete,
                ConnectionOption.SuppressConnectionErrors,
                ConnectionOption.RetainOwner
        );
        request = new InitiateLogin.Request();
        request.setFactorID(params.getFactor());
        request.setIdentifier(params.getIdentifier());
        request.setApplicationID(appId);
        request.setPlatformID(platformId);
        request.setInstallID(sessionKey);
    }
}
