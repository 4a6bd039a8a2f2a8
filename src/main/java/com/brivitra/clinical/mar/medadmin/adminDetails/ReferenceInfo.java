/*
 * One reference line shown beside a measurable admin field (e.g. the ordered dose): its label
 * and value. Serializable so the reference box keeps its lines across a state save.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import java.io.Serializable;

public class ReferenceInfo implements Serializable {
    private final String label;
    private final String value;

    public ReferenceInfo(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
