/*
 * A pharmacy the orders are sent to.
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

/**
 * Has no setters. _phrID is the value PharmacySelectionFragment sends in SavePharmacies to choose
 * this pharmacy.
 */
public class Pharmacy implements Serializable {
    private String _phrID;
    private String _name;
    private String _address;
    private String _phone;

    public String getPhrID() {
        return _phrID;
    }

    public String getName() {
        return _name;
    }

    public String getAddress() {
        return _address;
    }

    public String getPhone() {
        return _phone;
    }
}
