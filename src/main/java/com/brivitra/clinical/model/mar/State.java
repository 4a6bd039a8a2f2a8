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
    /**
     * The user, the patient's external ID and the login department, as the worklist and the
     * timeline's scan fill them in for the MAR commands they send.
     */
    private String empID;
    private String eptIDExt;
    private String loginDeptID;

    public String getEptID() {
        return eptID;
    }

    public void setEptID(String eptID) {
        this.eptID = eptID;
    }

    public String getEptDAT() {
        return eptDAT;
    }

    public void setEptDAT(String eptDAT) {
        this.eptDAT = eptDAT;
    }

    public void setEmpID(String empID) {
        this.empID = empID;
    }

    public void setEptIDExt(String eptIDExt) {
        this.eptIDExt = eptIDExt;
    }

    public void setLoginDeptID(String loginDeptID) {
        this.loginDeptID = loginDeptID;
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
