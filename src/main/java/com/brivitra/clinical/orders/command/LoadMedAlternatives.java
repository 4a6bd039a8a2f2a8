/*
 * Epic.Mobile.OrderEntry.LoadMedAlternatives: the alternatives to a medication being ordered, for
 * the session's node.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.orders.model.AltMed;

import java.io.Serializable;

public final class LoadMedAlternatives {
    private LoadMedAlternatives() {
    }

    /**
     * All four values come through the constructor into final fields with no getters, so the
     * request is fixed once built.
     */
    public static final class Request implements Serializable {
        private final String _orderSession;
        private final String _node;
        private final String _encounterDAT;
        private final String _medDefinitionID;

        public Request(String orderSession, String node, String encounterDAT, String medDefinitionID) {
            _orderSession = orderSession;
            _node = node;
            _encounterDAT = encounterDAT;
            _medDefinitionID = medDefinitionID;
        }
    }

    public static final class Response implements Serializable {
        private AltMed[] _alternatives;

        public AltMed[] getAlternatives() {
            // Returns a fresh empty array when the reply has none, so a missing result and an
            // empty one look the same to callers.
            return _alternatives != null ? _alternatives : new AltMed[0];
        }
    }
}
