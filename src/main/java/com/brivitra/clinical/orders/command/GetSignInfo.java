/*
 * Epic.Mobile.OrderEntry.GetSignInfo: who signs an order session: the default authorizing and
 * supervising providers (the user may choose others).
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.ProviderRecord;

import java.io.Serializable;

/**
 * Groups the request and reply types; the private constructor below keeps the outer class from
 * being instantiated.
 */
public final class GetSignInfo {
    private GetSignInfo() {
    }

    public static final class Request implements Serializable {
        private String _orderSession;
        private String _medAuthorizingProvider;
        /**
         * Stays false unless setReturnCosignInfoOnly is called, since a boolean field defaults to
         * false.
         */
        private boolean _returnCosignInfoOnly;

        public void setOrderSession(String orderSession) {
            _orderSession = orderSession;
        }

        public void setMedAuthorizingProvider(String medAuthorizingProvider) {
            _medAuthorizingProvider = medAuthorizingProvider;
        }

        public void setReturnCosignInfoOnly(boolean returnCosignInfoOnly) {
            _returnCosignInfoOnly = returnCosignInfoOnly;
        }
    }

    public static final class Response implements Serializable {
        private ProviderRecord _defaultAuthorizingProvider;
        private ProviderRecord _defaultSupervisingProvider;

        /**
         * Returns the field as it is, so it is null when the reply does not carry it; no method
         * here sets it, and neither getter substitutes a default.
         */
        public ProviderRecord getDefaultAuthorizingProvider() {
            return _defaultAuthorizingProvider;
        }

        public ProviderRecord getDefaultSupervisingProvider() {
            return _defaultSupervisingProvider;
        }
    }
}
