/*
 * The server command that generates an integration link for the user
 * (Epic.Mobile.SolbeRen.GenerateIntegrationLink); its Response carries the link the activity opens.
 */
package com.brivitra.haiku.android.integrations.command;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

public final class GenerateIntegrationLink {
    private GenerateIntegrationLink() {
    }

    @TransportClass(name = "Epic.Mobile.SolbeRen.GenerateIntegrationLink.Request")
    public static final class Request implements Serializable {
    }

    @TransportClass(name = "Epic.Mobile.SolbeRen.GenerateIntegrationLink.Response")
    public static final class Response implements Serializable {
        private String integrationLink;

        public String getIntegrationLink() {
            return integrationLink;
        }

        public void setIntegrationLink(String integrationLink) {
            this.integrationLink = integrationLink;
        }
    }
}
