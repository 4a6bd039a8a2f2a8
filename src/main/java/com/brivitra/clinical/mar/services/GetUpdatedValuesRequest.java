/*
 * Carries the values sent to the PCA service to get updated dosing values for an order: the
 * action, administration date and line, the dosing parameters the user edited, and two flags. Its
 * answer comes back in GetUpdatedValuesResponse.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.Date;

@TransportClass(name = "Epic.Mobile.MAR.PCA.GetUpdatedValues.Request")
public final class GetUpdatedValuesRequest implements Serializable {
    /**
     * The action is free text passed on as given; no set of allowed values is checked here.
     */
    private String _action;
    private Date _administrationDate;
    private String _administrationLine;
    /**
     * The edited parameters are an array stored and returned by reference, so changes to it after
     * setting also change what this request holds.
     */
    private DosingParameter[] _editedDosingParameters;
    /**
     * Both flags default to false, so a request that never sets them neither ignores pended values
     * nor marks itself as an addendum.
     */
    private boolean _ignorePendedValues;
    private boolean _isAddendum;
    private String _orderID;

    public String getAction() {
        return _action;
    }

    public Date getAdministrationDate() {
        return _administrationDate;
    }

    public String getAdministrationLine() {
        return _administrationLine;
    }

    public DosingParameter[] getEditedDosingParameters() {
        return _editedDosingParameters;
    }

    public boolean getIgnorePendedValues() {
        return _ignorePendedValues;
    }

    public boolean getIsAddendum() {
        return _isAddendum;
    }

    public String getOrderID() {
        return _orderID;
    }

    public void setAction(String value) {
        _action = value;
    }

    public void setAdministrationDate(Date value) {
        _administrationDate = value;
    }

    public void setAdministrationLine(String value) {
        _administrationLine = value;
    }

    public void setEditedDosingParameters(DosingParameter[] value) {
        _editedDosingParameters = value;
    }

    public void setIgnorePendedValues(boolean value) {
        _ignorePendedValues = value;
    }

    public void setIsAddendum(boolean value) {
        _isAddendum = value;
    }

    public void setOrderID(String value) {
        _orderID = value;
    }
}
