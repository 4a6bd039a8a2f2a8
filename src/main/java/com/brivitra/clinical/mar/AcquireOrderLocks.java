/*
 * The AcquireOrderLocks service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.mar;

import com.brivitra.clinical.model.mar.OrderUpdateInfo;
import java.io.Serializable;
import java.util.ArrayList;

public final class AcquireOrderLocks {
/*
 * Carries the list of order updates for an AcquireOrderLocks message, serialized under the message
 * type name in the annotation; the setter keeps the list it is given.
 */
@app.messages.MessageType(name = "Epic.Mobile.MAR.AcquireOrderLocks.Request")
public static final class Request implements Serializable {

    private ArrayList<OrderUpdateInfo> _orders;

    public ArrayList<OrderUpdateInfo> getOrders() {
        return _orders;
    }

    public void setOrders(ArrayList<OrderUpdateInfo> value) {
        _orders = value;
    }
}

/*
 * Carries the single success flag for an AcquireOrderLocks reply; the flag is false until
 * setSuccess is called with true.
 */
@app.messages.MessageType(name = "Epic.Mobile.MAR.AcquireOrderLocks.Response")
public static final class Response implements Serializable {

    private boolean _success;

    public boolean getSuccess() {
        return _success;
    }

    public void setSuccess(boolean value) {
        _success = value;
    }
}
}
