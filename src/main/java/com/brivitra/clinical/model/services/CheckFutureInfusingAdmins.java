/*
 * Asks the server whether an infusion's new rate or action reaches the order's later infusing
 * admins (the given Epic.Mobile.MAR.CheckFutureInfusingAdmins): the reply says whether to ask the
 * user, with the admins to update and the two lines of the question.
 */
package com.brivitra.clinical.model.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CheckFutureInfusingAdmins {

    private CheckFutureInfusingAdmins() {
    }

    public static final class Request implements Serializable {
        private final String orderID;
        private final Date instantAdministered;
        private final String line;
        private final Date lastActionRateDate;
        private final String rateAmount;
        private final String rateUnit;
        private final String action;

        public Request(String orderID, Date instantAdministered, String line, Date lastActionRateDate, String rateAmount,
                       String rateUnit, String action) {
            this.orderID = orderID;
            this.instantAdministered = instantAdministered;
            this.line = line;
            this.lastActionRateDate = lastActionRateDate;
            this.rateAmount = rateAmount;
            this.rateUnit = rateUnit;
            this.action = action;
        }
    }

    public static final class Response implements Serializable {
        private boolean shouldDisplay;
        private ArrayList<String> futureAdminsToUpdate = new ArrayList<>();
        private String firstMessage;
        private String secondMessage;

        public boolean getShouldDisplay() {
            return shouldDisplay;
        }

        public List<String> getFutureAdminsToUpdate() {
            return futureAdminsToUpdate;
        }

        public String getFirstMessage() {
            return firstMessage;
        }

        public String getSecondMessage() {
            return secondMessage;
        }
    }
}
