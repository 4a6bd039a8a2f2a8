/*
 * The MAR state of a patient's session as the server keeps it (patient, encounter, inpatient
 * record, the orders loaded, profile and admitting department): sent back with each MAR command
 * so the server knows which MAR it acts on.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class State implements Serializable {
    private String eptID;
    private String eptDAT;
    private String eptCSN;
    private String inpID;
    private String orderIDs;
    private String profileID;
    private String admitDeptID;

    public String getEptID() {
        return eptID;
    }

    public void setEptID(String eptID) {
        this.eptID = eptID;
    }

    public String getEptDAT() {
        return eptDAT;
    }

    public String getEptCSN() {
        return eptCSN;
    }

    public String getInpID() {
        return inpID;
    }

    public String getOrderIDs() {
        return orderIDs;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public void setAdmitDeptID(String admitDeptID) {
        this.admitDeptID = admitDeptID;
    }
}
