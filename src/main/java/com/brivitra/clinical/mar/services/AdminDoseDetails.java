/*
 * Bundles the details of an entered dose into one mutable bean: dose unit, order ID and attribute,
 * admin state, and the patient's weight with the instant it was taken. Fields are set one by one
 * through setters and read back unchanged; nothing is checked or derived here.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.OrderAttribute;
import com.brivitra.clinical.model.mar.State;

import java.util.Date;

/**
 * Dose unit, order and patient weight details for an entered dose.
 */
public class AdminDoseDetails {

    private String _doseUnit;
    private OrderAttribute _orderAttribute;
    private String _orderID;
    private State _state;
    /**
     * Weight is kept as text in kilograms, so any numeric use must parse it first.
     */
    private String _weightInKg;
    private Date _weightInstant;

    public String getDoseUnit() {
        return _doseUnit;
    }

    public OrderAttribute getOrderAttribute() {
        return _orderAttribute;
    }

    public String getOrderID() {
        return _orderID;
    }

    public State getState() {
        return _state;
    }

    public String getWeightInKg() {
        return _weightInKg;
    }

    public Date getWeightInstant() {
        return _weightInstant;
    }

    public void setDoseUnit(String doseUnit) {
        this._doseUnit = doseUnit;
    }

    public void setOrderAttribute(OrderAttribute orderAttribute) {
        this._orderAttribute = orderAttribute;
    }

    public void setOrderID(String orderID) {
        this._orderID = orderID;
    }

    public void setState(State state) {
        this._state = state;
    }

    public void setWeightInKg(String weightInKg) {
        this._weightInKg = weightInKg;
    }

    public void setWeightInstant(Date weightInstant) {
        this._weightInstant = weightInstant;
    }
}
