/*
 * Messages of the "Epic.Mobile.SolbeRen.GenerateIntegrationLink" call: the integration to open
 * with its patient, encounter, target user, order and context (the keys IntegrationSession is
 * launched with), and the reply: the generated link.
 */
package com.brivitra.haiku.android.integrations.command;

public final class GenerateIntegrationLink {
    private GenerateIntegrationLink() {
    }

    public static class Request {
        private String patientID;
        private String patientDAT;
        private String integrationID;
        private String targetEMPID;
        private String orderID;
        private String integrationContext;

        public void setPatientID(String patientID) {
            this.patientID = patientID;
        }

        public void setPatientDAT(String patientDAT) {
            this.patientDAT = patientDAT;
        }

        public void setIntegrationID(String integrationID) {
            this.integrationID = integrationID;
        }

        public void setTargetEMPID(String targetEMPID) {
            this.targetEMPID = targetEMPID;
        }

        public void setOrderID(String orderID) {
            this.orderID = orderID;
        }

        public void setIntegrationContext(String integrationContext) {
            this.integrationContext = integrationContext;
        }
    }

    public static class Response {
        private String integrationLink;

        public String getIntegrationLink() {
            return integrationLink;
        }
    }
}
