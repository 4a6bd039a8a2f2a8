/*
 * Holds an order's ID, creation instant, name and subtext, filled through setters and read back
 * unchanged. Schedule keeps a list of these as its PRN lab orders. No equality or validation is
 * defined, so two orders with the same ID are still distinct objects.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents an order
 */
@TransportClass(name = "Epic.Mobile.Brain.Model.Order")
public final class Order implements Serializable {
    private String _orderID;
    /**
     * May be null until set; the getter returns exactly what the setter stored.
     */
    private Date _orderInstant;
    private String _orderName;
    private String _orderSubText;
    
    /**
     * Empty c'tor
     */
    public Order(){
        
    }

    /**
     * Gets the _orderID attribute
     * @return The ID of an order
     */
    public String getOrderID() {
        return _orderID;
    }

    /**
     * Gets the _orderInstant attribute
     * @return The Instant when the order was created
     */
    public Date getOrderInstant() {
        return _orderInstant;
    }

    /**
     * Gets the _orderName attribute
     * @return The name of the order
     */
    public String getOrderName() {
        return _orderName;
    }

    /**
     * Gets the _orderSubText attribute
     * @return The subtext of the order
     */
    public String getOrderSubText() {
        return _orderSubText;
    }

    /**
     * Sets the _orderID attribute
     * @param orderID The new ID
     */
    public void setOrderID(String orderID) {
        this._orderID = orderID;
    }

    /**
     * Sets the _orderInstant attribute
     * @param orderInstant New instant created
     */
    public void setOrderInstant(Date orderInstant) {
        // The Date reference is stored as passed, so later changes to that Date object also show
        // through getOrderInstant.
        this._orderInstant = orderInstant;
    }

    /**
     * Sets the _orderName attribute
     * @param orderName New order name
     */
    public void setOrderName(String orderName) {
        this._orderName = orderName;
    }

    /**
     * Sets the _orderSubText attribute
     * @param orderSubText New order subtext
     */
    public void setOrderSubText(String orderSubText) {
        this._orderSubText = orderSubText;
    }
}
