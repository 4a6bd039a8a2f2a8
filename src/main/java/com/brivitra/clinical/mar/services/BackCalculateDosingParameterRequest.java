/*
 * Carries a back-calculation request for a PCA order: the order ID, the amount entered as text,
 * and which dosing parameter type to work out. Its result comes back in
 * BackCalculateDosingParameterResponse.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.MAR.PCA.BackCalculateDosingParameter.Request")
public final class BackCalculateDosingParameterRequest implements Serializable {
    /**
     * The amount stays a string and is passed on without parsing, so any format checking happens
     * elsewhere.
     */
    private String _amount;
    private String _orderID;
    private DosingParameterType _type;

    public String getAmount() {
        return _amount;
    }

    public String getOrderID() {
        return _orderID;
    }

    public DosingParameterType getType() {
        return _type;
    }

    public void setAmount(String value) {
        _amount = value;
    }

    public void setOrderID(String value) {
        _orderID = value;
    }

    public void setType(DosingParameterType value) {
        _type = value;
    }
}
