/*
 * Epic.Mobile.OrderEntry.LoadPharmacies: the patient's pharmacies for an order session, the
 * default one, and (while signing) the orders that will be e-prescribed to a pharmacy.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.orders.model.Pharmacy;
import com.brivitra.model.orderentry.AssociationOrder;

import java.io.Serializable;

public final class LoadPharmacies {
    private LoadPharmacies() {
    }

    public static final class Request implements Serializable {
        private String _orderSession;
        /**
         * Defaults to false when setSignWorkflow is never called.
         */
        private boolean _signWorkflow;

        public void setOrderSession(String orderSession) {
            _orderSession = orderSession;
        }

        public void setSignWorkflow(boolean signWorkflow) {
            _signWorkflow = signWorkflow;
        }
    }

    public static final class Response implements Serializable {
        private Pharmacy _defaultPharmacy;
        private Pharmacy[] _pharmacies;
        private AssociationOrder[] _orders;

        /**
         * May be null when the reply names no default pharmacy, whereas the two array getters
         * below never return null.
         */
        public Pharmacy getDefaultPharmacy() {
            return _defaultPharmacy;
        }

        public Pharmacy[] getPharmacies() {
            // A null array becomes a new empty array on each call, so loops need no null check;
            // getOrders follows the same rule.
            return _pharmacies != null ? _pharmacies : new Pharmacy[0];
        }

        public AssociationOrder[] getOrders() {
            return _orders != null ? _orders : new AssociationOrder[0];
        }
    }
}
