/*
 * Carries the list of order updates for an AcquireOrderLocks message, serialized under the message
 * type name in the annotation; the setter keeps the list it is given.
 */
package com.brivitra.clinical.mar;

import com.brivitra.clinical.model.mar.OrderUpdateInfo;

import java.io.Serializable;
import java.util.ArrayList;

@com.brivitra.communication.serialization.MessageType(name = "Epic.Mobile.MAR.AcquireOrderLocks.Request")
public final class AcquireOrderLocks$Request implements Serializable {

    private ArrayList<OrderUpdateInfo> _orders;

    public ArrayList<OrderUpdateInfo> getOrders() {
        return _orders;
    }

    public void setOrders(ArrayList<OrderUpdateInfo> value) {
        _orders = value;
    }
}
