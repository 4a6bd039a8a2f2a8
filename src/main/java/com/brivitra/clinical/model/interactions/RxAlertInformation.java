/*
 * An order's drug interaction report (the given ...Rover.Interactions.GetRxAlertInformation): the
 * order, the MAR state and the pharmacy alerts state go to the server, which answers with the
 * report's details and history as HTML, whether an alert is a hard stop, what an override asks
 * for, and the alerts state to keep.
 */
package com.brivitra.clinical.model.interactions;

import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.RxAlertOverrideRequirement;
import com.brivitra.clinical.model.mar.State;

import java.io.Serializable;

public final class RxAlertInformation {

    private RxAlertInformation() {
    }

    public static final class Request implements Serializable {
        private Medication med;
        private State state;
        private RxAlertsService rxService;

        public void setMed(Medication med) {
            this.med = med;
        }

        public void setState(State state) {
            this.state = state;
        }

        public void setRxService(RxAlertsService rxService) {
            this.rxService = rxService;
        }
    }

    public static final class Response implements Serializable {
        private String detailsHTML;
        private String historyHTML;
        private boolean hasHardStopAlert;
        private RxAlertOverrideRequirement overrideRequirement;
        private RxAlertsService rxService;

        public String getDetailsHTML() {
            return detailsHTML;
        }

        public String getHistoryHTML() {
            return historyHTML;
        }

        public boolean getHasHardStopAlert() {
            return hasHardStopAlert;
        }

        public RxAlertOverrideRequirement getOverrideRequirement() {
            return overrideRequirement;
        }

        public RxAlertsService getRxService() {
            return rxService;
        }
    }
}
