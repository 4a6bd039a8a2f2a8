/*
 * A kind of pharmacy (retail, mail order, ...) the pharmacy list can be filtered by.
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

public class PharmacyType implements Serializable {
    private String _value;
    private String _title;

    public String getValue() {
        return _value;
    }

    public String getTitle() {
        return _title;
    }

    @Override
    public String toString() {
        return _title;
    }
}
