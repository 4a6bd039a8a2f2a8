/*
 * Epic.Mobile.OrderEntry.LoadOrderSession: the order session of the patient's encounter, with its
 * orders (nodes) and pharmacy.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.orders.model.RxRequestOrderSession;

import java.io.Serializable;

public final class LoadOrderSession {
    private LoadOrderSession() {
    }

    /**
     * The patient and encounter are fixed at construction in final fields and have no getters.
     */
    public static final class Request implements Serializable {
        private final String _patientID;
        private final String _encounterDAT;

        public Request(String patientID, String encounterDAT) {
            _patientID = patientID;
            _encounterDAT = encounterDAT;
        }
    }

    public static final class Response implements Serializable {
        private RxRequestOrderSession _orderSession;

        /**
         * Returns the session as received, or null when the reply holds none; no default is
         * substituted.
         */
        public RxRequestOrderSession getOrderSession() {
            return _orderSession;
        }
    }
}
