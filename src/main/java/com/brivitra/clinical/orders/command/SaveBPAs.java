/*
 * Epic.Mobile.OrderEntry.SaveBPAs (servers before 8.4): the order session's advisories with the
 * user's accept or ignore choice. The reply carries nothing the screen reads.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;

import java.io.Serializable;

public final class SaveBPAs {
    private SaveBPAs() {
    }

    public static final class Request implements Serializable {
        private String _orderSession;
        private boolean _accepted;
        private BestPracticeAdvisory[] _alerts;

        public void setOrderSession(String orderSession) {
            _orderSession = orderSession;
        }

        public void setAccepted(boolean accepted) {
            _accepted = accepted;
        }

        public void setAlerts(BestPracticeAdvisory[] alerts) {
            _alerts = alerts;
        }
    }

    public static final class Response implements Serializable {
    }
}
