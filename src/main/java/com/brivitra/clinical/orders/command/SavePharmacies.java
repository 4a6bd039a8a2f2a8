/*
 * Epic.Mobile.OrderEntry.SavePharmacies: sends an order session's e-prescribed orders to a
 * pharmacy. The reply names the orders updated and a message for the user.
 */
package com.brivitra.clinical.orders.command;

import java.io.Serializable;

public final class SavePharmacies {
    private SavePharmacies() {
    }

    public static final class Request implements Serializable {
        private final String _orderSession;
        private final String _phrID;

        public Request(String orderSession, String phrID) {
            _orderSession = orderSession;
            _phrID = phrID;
        }
    }

    public static final class Response implements Serializable {
        private String[] _updatedOrderIDs;
        private String _successMessage;

        public String[] getUpdatedOrderIDs() {
            return _updatedOrderIDs;
        }

        public String getSuccessMessage() {
            return _successMessage;
        }
    }
}
