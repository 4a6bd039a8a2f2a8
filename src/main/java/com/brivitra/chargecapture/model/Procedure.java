/*
 * A procedure that charges can be captured for, as a procedure search finds it: its ID, its name
 * (what the lists show) and its code.
 */
package com.brivitra.chargecapture.model;

import java.io.Serializable;

public class Procedure implements Serializable {
    private String _id;
    private String _name;
    private String _code;

    public String getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getCode() {
        return _code;
    }

    @Override
    public String toString() {
        return _code == null || _code.isEmpty() ? _name : _name + " (" + _code + ")";
    }
}
