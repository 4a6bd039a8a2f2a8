/*
 * Epic.Mobile.OrderEntry.SaveProviders: the providers (and supervision type) chosen for signing an
 * order session.
 */
package com.brivitra.clinical.orders.command;

import java.io.Serializable;

public final class SaveProviders {
    private SaveProviders() {
    }

    /**
     * The constructor fixes all four IDs in final fields with no getters; it does not check them,
     * so any of them can be null if the caller passes null.
     */
    public static final class Request implements Serializable {
        private final String _orderSession;
        private final String _authorizingProviderID;
        private final String _supervisingProviderID;
        private final String _supervisionType;

        public Request(String orderSession, String authorizingProviderID, String supervisingProviderID, String supervisionType) {
            _orderSession = orderSession;
            _authorizingProviderID = authorizingProviderID;
            _supervisingProviderID = supervisingProviderID;
            _supervisionType = supervisionType;
        }
    }
}
