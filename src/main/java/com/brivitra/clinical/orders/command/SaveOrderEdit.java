/*
 * Epic.Mobile.OrderEntry.SaveOrderEdit: saves the order composed for one node of a session (its
 * instructions) as the node's draft.
 */
package com.brivitra.clinical.orders.command;

import java.io.Serializable;

public final class SaveOrderEdit {
    private SaveOrderEdit() {
    }

    public static final class Request implements Serializable {
        private final String _orderSession;
        private final String _node;
        private final String _draftInfo;

        public Request(String orderSession, String node, String draftInfo) {
            _orderSession = orderSession;
            _node = node;
            _draftInfo = draftInfo;
        }

        public String getNode() {
            return _node;
        }
    }
}
