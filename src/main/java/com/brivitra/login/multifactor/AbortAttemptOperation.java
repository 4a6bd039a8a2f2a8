/*
 * Logout command for a multifactor session that calls the AbortAttempt service. It is typed as a
 * LogoutRequest/LogoutResponse command so MultiFactorClientInfo can return it as its logout
 * command. The data sent uses the empty AbortAttempt request and response objects built in the
 * constructor.
 */
package com.brivitra.login.multifactor;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.Connection;
import com.brivitra.communication.LogoutRequest;
import com.brivitra.communication.LogoutResponse;
import com.brivitra.login.multifactor.ecf.AbortAttempt;

public class AbortAttemptOperation extends Command<LogoutRequest, LogoutResponse> {
    private final AbortAttempt.Request request;
    private final AbortAttempt.Response response;

    
    @Override 
    protected AbortAttempt.Request getTransportRequest() {
        return this.request;
    }

    
    @Override
    protected AbortAttempt.Response getTransportResponse() {
        return this.response;
    }

    public AbortAttemptOperation(Connection connection) {
        super(connection, "Epic.Mobile.Core.Authentication.AbortAttempt", new LogoutRequest(), LogoutResponse.class);
        // The same completion, owner and error options as InitiateLoginOperation, plus
        // DisableNetworkIndicator.
        setOptions(
                ConnectionOption.AlwaysComplete,
                ConnectionOption.RetainOwner,
                ConnectionOption.SuppressConnectionErrors,
                ConnectionOption.DisableNetworkIndicator
        );
        this.request = new AbortAttempt.Request();
        this.response = new AbortAttempt.Response();
    }
}
