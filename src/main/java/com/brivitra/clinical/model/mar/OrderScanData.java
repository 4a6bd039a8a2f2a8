/*
 * What a medication scan matched for one order.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class OrderScanData implements Serializable {
    private String _orderID;

    public String getOrderID() {
        return _orderID;
    }
}
