/*
 * The task list's state on the server for one patient's session (patient, encounter, user,
 * login and admitting departments, profile): sent with each task list command so the server knows
 * whose list it acts on, and copied into the MAR state for barcode matching.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;

public class State implements Serializable {
    private String _admitDeptID;
    private String _empID;
    private String _eptDAT;
    private String _eptID;
    private String _eptIDExt;
    private String _loginDeptID;
    private String _profileID;

    public String getAdmitDeptID() {
        return _admitDeptID;
    }

    public void setAdmitDeptID(String value) {
        _admitDeptID = value;
    }

    public String getEmpID() {
        return _empID;
    }

    public void setEmpID(String value) {
        _empID = value;
    }

    public String getEptDAT() {
        return _eptDAT;
    }

    public void setEptDAT(String value) {
        _eptDAT = value;
    }

    public String getEptID() {
        return _eptID;
    }

    public void setEptID(String value) {
        _eptID = value;
    }

    public String getEptIDExt() {
        return _eptIDExt;
    }

    public void setEptIDExt(String value) {
        _eptIDExt = value;
    }

    public String getLoginDeptID() {
        return _loginDeptID;
    }

    public void setLoginDeptID(String value) {
        _loginDeptID = value;
    }

    public String getProfileID() {
        return _profileID;
    }

    public void setProfileID(String value) {
        _profileID = value;
    }
}
