/*
 * Epic.Mobile.OrderEntry.ValidateOrders: checks an order session before signing with the chosen
 * providers. A non-zero status lists the problems; the reply also says whether signing needs the
 * user to authenticate again, and in which contexts.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.orderentry.ErrorMessage;

import java.io.Serializable;

public final class ValidateOrders {
    private ValidateOrders() {
    }

    /**
     * Set through setters; any ID left unset stays null.
     */
    public static final class Request implements Serializable {
        private String _orderSession;
        private String _authorizingProviderID;
        private String _cosignerID;
        private String _supervisingProviderID;
        private String _supervisionType;

        public void setOrderSession(String orderSession) {
            _orderSession = orderSession;
        }

        public void setAuthorizingProviderID(String authorizingProviderID) {
            _authorizingProviderID = authorizingProviderID;
        }

        public void setCosignerID(String cosignerID) {
            _cosignerID = cosignerID;
        }

        public void setSupervisingProviderID(String supervisingProviderID) {
            _supervisingProviderID = supervisingProviderID;
        }

        public void setSupervisionType(String supervisionType) {
            _supervisionType = supervisionType;
        }
    }

    /**
     * Every field is read through a getter only; no method here changes the reply.
     */
    public static final class Response implements Serializable {
        /**
         * Zero unless the reply sets it.
         */
        private int _validationStatus;
        private boolean _suppressRevalidation;
        private int[] _authenticationApplicableContextList;
        private ErrorMessage[] _errorMessages;

        public int getValidationStatus() {
            return _validationStatus;
        }

        /**
         * False unless the reply sets it.
         */
        public boolean getSuppressRevalidation() {
            return _suppressRevalidation;
        }

        /**
         * Returns the array as received, which may be null, unlike getErrorMessages below.
         */
        public int[] getAuthenticationApplicableContextList() {
            return _authenticationApplicableContextList;
        }

        public ErrorMessage[] getErrorMessages() {
            // A null array becomes a new empty array on each call, so callers can check the length
            // or loop without a null check.
            return _errorMessages != null ? _errorMessages : new ErrorMessage[0];
        }
    }
}
