/*
 * What a medication scan matched for one order.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class OrderScanData implements Serializable {
    private String _orderID;
    private AdditionalInfo _additionalInfo;

    public String getOrderID() {
        return _orderID;
    }

    /**
     * @return what the barcode told about the package; null when it told nothing more.
     */
    public AdditionalInfo getAdditionalInfo() {
        return _additionalInfo;
    }
}
