/*
 * One launch of an integration: launch asks the server to generate the integration's link from
 * the arguments (PatientID, PatientDAT, IntegrationID, TargetEMPID, OrderID and the integration
 * context) and the launching activity opens the link when the reply comes
 * (HaikuActivity.onIntegrationLinkLoaded). release drops a launch that has not finished.
 */
package com.brivitra.haiku.android.integrations;

import android.app.Activity;
import android.os.Bundle;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.integrations.command.GenerateIntegrationLink;

public class IntegrationSession {
    public static final String KEY_INTEGRATION_CONTEXT = "IntegrationContext";
    public static final String EXTRA_TITLE = "Title";

    private final Connection connection;
    private final String title;
    private Command<GenerateIntegrationLink.Request, GenerateIntegrationLink.Response> command;

    public IntegrationSession(Connection connection, String title) {
        this.connection = connection;
        this.title = title;
    }

    public static void release(IntegrationSession session) {
        if (session != null) {
            Command.cancel(session.command);
            session.command = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void launch(Activity activity, Bundle arguments) {
        GenerateIntegrationLink.Request request = new GenerateIntegrationLink.Request();
        request.setPatientID(arguments.getString("PatientID", ""));
        request.setPatientDAT(arguments.getString("PatientDAT", ""));
        request.setIntegrationID(arguments.getString("IntegrationID", ""));
        request.setTargetEMPID(arguments.getString("TargetEMPID", ""));
        request.setOrderID(arguments.getString("OrderID", ""));
        request.setIntegrationContext(arguments.getString(KEY_INTEGRATION_CONTEXT, ""));
        command = new Command<>(connection, "Epic.Mobile.SolbeRen.GenerateIntegrationLink", request,
                GenerateIntegrationLink.Response.class);
        command.beginExecuteWithEvents(activity);
    }
}
