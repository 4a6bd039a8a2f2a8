/*
 * Epic.Mobile.OrderEntry.GetSignInteractions: the interactions an order session's orders (and the
 * diagnoses given) raise, which the user reviews before going on.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.orders.model.Alert;

import java.io.Serializable;

public final class GetInteractions {
    private GetInteractions() {
    }

    /**
     * Filled through setters, not a constructor. A field that is never set is sent as null, or as
     * false for the boolean.
     */
    public static final class Request implements Serializable {
        private String _orderSession;
        private String[] _diagnosisIDs;
        private boolean _displayAssociatedOrdersOnBottom;

        public void setOrderSession(String orderSession) {
            _orderSession = orderSession;
        }

        public void setDiagnosisIDs(String[] diagnosisIDs) {
            _diagnosisIDs = diagnosisIDs;
        }

        /**
         * Defaults to false unless it is set.
         */
        public void setDisplayAssociatedOrdersOnBottom(boolean displayAssociatedOrdersOnBottom) {
            _displayAssociatedOrdersOnBottom = displayAssociatedOrdersOnBottom;
        }
    }

    public static final class Response implements Serializable {
        private Alert[] _interactions;

        /**
         * A reply without interactions gives a new empty array, so callers can loop over the
         * result without a null check.
         */
        public Alert[] getInteractions() {
            return _interactions != null ? _interactions : new Alert[0];
        }
    }
}
