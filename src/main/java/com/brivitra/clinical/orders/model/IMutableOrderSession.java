/*
 * An order session whose pharmacy can be changed.
 */
package com.brivitra.clinical.orders.model;

public interface IMutableOrderSession extends IEditableOrderSession {
    void setPharmacy(Pharmacy pharmacy);
}
