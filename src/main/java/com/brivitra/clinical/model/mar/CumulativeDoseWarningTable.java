/*
 * One admin counted in a cumulative dose warning: its order, when it was given and its dose.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.Date;

public class CumulativeDoseWarningTable implements Serializable {
    private String _order;
    private Date _adminInstant;
    private String _adminDose;

    public String getOrder() {
        return _order;
    }

    public Date getAdminInstant() {
        return _adminInstant;
    }

    public String getAdminDose() {
        return _adminDose;
    }
}
