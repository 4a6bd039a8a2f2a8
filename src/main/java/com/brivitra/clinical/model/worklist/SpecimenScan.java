/*
 * A scanned specimen label as the barcode match returns it: the barcode read, its error type,
 * title and message, the specimen and container scanned, the task and documentation type it
 * launches, the orders it matched, the alerts attached to it, and whether those alerts were
 * already checked.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecimenScan implements Serializable {
    private SpecErrorType _errorType;
    private String _title;
    private String _detailMessage;
    private String _launchTaskID;
    private String _launchDocType;
    private ArrayList<String> _matchedOrderIDs;
    private ArrayList<Alert> _altInfo;
    private boolean _alertsChecked;
    private String _specimenID;
    private String _containerID;
    private String _barcode;

    public SpecErrorType getErrorType() {
        return _errorType;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String value) {
        _title = value;
    }

    public String getDetailMessage() {
        return _detailMessage;
    }

    public String getLaunchTaskID() {
        return _launchTaskID;
    }

    public String getLaunchDocType() {
        return _launchDocType;
    }

    public ArrayList<String> getMatchedOrderIDs() {
        return _matchedOrderIDs;
    }

    public ArrayList<Alert> getAltInfo() {
        return _altInfo;
    }

    public boolean isAlertsChecked() {
        return _alertsChecked;
    }

    public void setAlertsChecked(boolean value) {
        _alertsChecked = value;
    }

    public String getSpecimenID() {
        return _specimenID;
    }

    public String getBarcode() {
        return _barcode;
    }

    public String getContainerID() {
        return _containerID;
    }

    /**
     * @return whether this scan is of the given container of its specimen.
     */
    public boolean matchesSpecimenContainer(SpecimenContainer container) {
        return _containerID != null && _containerID.equals(container.getContainerID());
    }
}
