/*
 * Epic.Mobile.OrderEntry.LoadDxActivity: the order session's orders and the encounter's diagnoses
 * for diagnosis association, whether the user may add diagnoses, and whether the session is in DBC
 * mode (asked for with DBCLoad).
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;
import com.brivitra.model.orderentry.ErrorMessage;

import java.io.Serializable;

public final class LoadDxActivity {
    private LoadDxActivity() {
    }

    /**
     * Both fields are final and set only by the constructor, so a request cannot change after it
     * is built.
     */
    public static final class Request implements Serializable {
        private final String _orderSession;
        private final boolean _DBCLoad;

        public Request(String orderSession, boolean dbcLoad) {
            _orderSession = orderSession;
            _DBCLoad = dbcLoad;
        }
    }

    public static final class Response implements Serializable {
        private ErrorMessage[] _errorMessages;
        private AssociationOrder[] _orders;
        private EncounterDiagnosis[] _encounterDiagnoses;
        private boolean _canAddDiagnoses;
        private boolean _DBCMode;

        /**
         * May return null: unlike getOrders, this getter has no empty fallback, so callers check
         * before iterating.
         */
        public ErrorMessage[] getErrorMessages() {
            return _errorMessages;
        }

        public AssociationOrder[] getOrders() {
            // A null array becomes a new empty array on each call, so callers can loop without a
            // null check; anything stored in that empty array is not kept by the reply.
            return _orders != null ? _orders : new AssociationOrder[0];
        }

        /**
         * Returns null when the reply carries no diagnoses.
         */
        public EncounterDiagnosis[] getEncounterDiagnoses() {
            return _encounterDiagnoses;
        }

        public boolean canAddDiagnoses() {
            return _canAddDiagnoses;
        }

        /**
         * False unless the reply sets it, as with any unset boolean field.
         */
        public boolean getDBCMode() {
            return _DBCMode;
        }
    }
}
