/*
 * Asks whether a scanned infusion order has an undocumented subsequent bag on another order
 * (Epic.Mobile.MAR.SplitBag.CheckForUndocSubsqOnModify): the selected order and the candidate
 * orders go out; the reply says whether to warn, with the warning's header and message, the order
 * to switch to, and which choices the warning offers (CancelFlag 0, 1 or 2, UndocSubsequentAlert).
 */
package com.brivitra.clinical.model.mar.devices.services;

import java.io.Serializable;

public final class CheckForUndocSubsqOnModify {

    private CheckForUndocSubsqOnModify() {
    }

    public static class Request implements Serializable {
        private String _selectedOrderID;
        private String[] _orderIDs;

        public void setSelectedOrderID(String orderID) {
            _selectedOrderID = orderID;
        }

        public void setOrderIDs(String[] orderIDs) {
            _orderIDs = orderIDs;
        }
    }

    public static class Response implements Serializable {
        private boolean _hasWarning;
        private String _switchOrderID;
        private int _cancelFlag;
        private String _headerText;
        private String _messageText;

        public boolean getHasWarning() {
            return _hasWarning;
        }

        public String getSwitchOrderID() {
            return _switchOrderID;
        }

        public int getCancelFlag() {
            return _cancelFlag;
        }

        public String getHeaderText() {
            return _headerText;
        }

        public String getMessageText() {
            return _messageText;
        }
    }
}
