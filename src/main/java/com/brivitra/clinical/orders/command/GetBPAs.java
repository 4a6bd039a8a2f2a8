/*
 * Epic.Mobile.OrderEntry.GetBPAs: the advisories an order session meets, asked for while entering
 * diagnoses (with their ids) or while signing.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.bpa.services.BpaSource;
import com.brivitra.clinical.bpa.services.BpaUsage;
import com.brivitra.clinical.bpa.services.GetBPAs$Response;

import java.io.Serializable;

public final class GetBPAs {
    private GetBPAs() {
    }

    /**
     * Each constructor fills its own fields: usage and diagnosis IDs, or a source. The fields it
     * leaves out stay null in the request.
     */
    public static final class Request implements Serializable {
        private final String _orderSession;
        private BpaUsage _usage;
        private BpaSource _source;
        private String[] _diagnosisIDs;

        /**
         * Used when the diagnoses are known; both the usage and the IDs are sent with the session.
         */
        public Request(String orderSession, BpaUsage usage, String[] diagnosisIDs) {
            _orderSession = orderSession;
            _usage = usage;
            _diagnosisIDs = diagnosisIDs;
        }

        /**
         * Used when only the source is known; there is no usage and there are no diagnosis IDs.
         */
        public Request(String orderSession, BpaSource source) {
            _orderSession = orderSession;
            _source = source;
        }
    }

    /**
     * Adds nothing to GetBPAs$Response. It gives this command a response class of its own.
     */
    public static final class Response extends GetBPAs$Response {
    }
}
