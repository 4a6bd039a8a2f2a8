/*
 * A cumulative dose alert the server filed for the admins being documented: its ID and DAT, and
 * the orders it counts.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;

public class CumulativeDoseWarningALT implements Serializable {
    private String _cumulativeAltID;
    private String _cumulativeAltDAT;
    private ArrayList<String> _cumulativeOrderIDs = new ArrayList<>();

    public String getCumulativeAltID() {
        return _cumulativeAltID;
    }

    public String getCumulativeAltDAT() {
        return _cumulativeAltDAT;
    }

    public ArrayList<String> getCumulativeOrderIDs() {
        return _cumulativeOrderIDs;
    }
}
