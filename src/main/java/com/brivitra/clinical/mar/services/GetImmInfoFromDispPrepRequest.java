/*
 * Carries the order ID and dispense DAT sent when asking for immunization details from a dispense
 * preparation; the answer comes back in GetImmInfoFromDispPrepResponse.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.communication.transport.TransportClass;

@TransportClass(name = "Epic.Mobile.MAR.GetImmInfoFromDispPrepRequest")
public final class GetImmInfoFromDispPrepRequest {
    private String _dispenseDAT;
    private String _orderId;

    /**
     * The no-argument constructor leaves both fields null for filling through the setters.
     */
    public GetImmInfoFromDispPrepRequest() {
    }

    public String getDispenseDAT() {
        return _dispenseDAT;
    }

    public String getOrderId() {
        return _orderId;
    }

    public void setDispenseDAT(String value) {
        _dispenseDAT = value;
    }

    public void setOrderId(String value) {
        _orderId = value;
    }

    /**
     * Takes the order ID first and the dispense DAT second, the reverse of the field order, so
     * swapping the arguments silently sends mixed-up values.
     */
    public GetImmInfoFromDispPrepRequest(String orderId, String dispenseDAT) {
        _orderId = orderId;
        _dispenseDAT = dispenseDAT;
    }
}
