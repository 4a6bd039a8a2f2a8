/*
 * Signing an order session: Epic.Mobile.OrderEntry.FileOrders (full ordering) or the older
 * Epic.Mobile.OrderEntry.SignOrders / Epic.Mobile.InBasket.RxRequest.SignOrdersRxR. Every reply
 * carries error messages and the orders to call in; the older ePrescribe one may start a new
 * session.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.orderentry.ErrorMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SignOrders {
    private SignOrders() {
    }

    /**
     * Holds the session ID that both request kinds share; the protected constructor lets only
     * subclasses set it.
     */
    public abstract static class AbstractRequest implements Serializable {
        private final String _orderSession;

        protected AbstractRequest(String orderSession) {
            _orderSession = orderSession;
        }
    }

    /**
     * The reply part shared by both kinds of signing: FileOrdersResponse adds nothing to it, and
     * LimitedOrderingSignResponse adds only the new session ID.
     */
    public abstract static class AbstractResponse implements Serializable {
        private ErrorMessage[] _errors;
        private CallIn.Order[] _callInOrders;

        public List<ErrorMessage> getErrors() {
            // Copies the errors into a new ArrayList on each call, so callers can add or remove
            // entries without touching the reply; when there are no errors it returns an empty
            // list, never null.
            return _errors != null ? new ArrayList<>(Arrays.asList(_errors)) : new ArrayList<>();
        }

        public CallIn.Order[] getCallInOrders() {
            // Unlike getErrors, this returns the stored array itself, so writes to it change the
            // reply; only a null array is replaced by a new empty one.
            return _callInOrders != null ? _callInOrders : new CallIn.Order[0];
        }
    }

    public static final class FileOrdersRequest extends AbstractRequest {
        public FileOrdersRequest(String orderSession) {
            super(orderSession);
        }
    }

    public static final class FileOrdersResponse extends AbstractResponse {
    }

    public static final class LimitedOrderingSignRequest extends AbstractRequest {
        private final boolean _ePrescribe;

        /**
         * Only this request kind carries the ePrescribe flag; FileOrdersRequest sends the session
         * alone.
         */
        public LimitedOrderingSignRequest(String orderSession, boolean ePrescribe) {
            super(orderSession);
            _ePrescribe = ePrescribe;
        }
    }

    public static final class LimitedOrderingSignResponse extends AbstractResponse {
        private String _newOrderSessionID;

        /**
         * Null when the reply starts no new session.
         */
        public String getNewOrderSessionID() {
            return _newOrderSessionID;
        }
    }
}
