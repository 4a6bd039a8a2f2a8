/*
 * An alert the server attached to a scanned specimen, as sent back with FileALT when the user
 * answers it: its action, alert type, comment, orders, reason and source.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;
import java.util.ArrayList;

public class Alert implements Serializable {
    private String _action;
    private String _alertType;
    private String _comment;
    private ArrayList<String> _orderIDs;
    private String _reason;
    private String _source;

    public String getAction() {
        return _action;
    }

    public String getAlertType() {
        return _alertType;
    }

    public String getComment() {
        return _comment;
    }

    public ArrayList<String> getOrderIDs() {
        return _orderIDs;
    }

    public String getReason() {
        return _reason;
    }

    public String getSource() {
        return _source;
    }

    public void setAction(String action) {
        _action = action;
    }

    public void setAlertType(String alertType) {
        _alertType = alertType;
    }

    public void setComment(String comment) {
        _comment = comment;
    }

    public void setOrderIDs(ArrayList<String> orderIDs) {
        _orderIDs = orderIDs;
    }

    public void setReason(String reason) {
        _reason = reason;
    }

    public void setSource(String source) {
        _source = source;
    }
}
