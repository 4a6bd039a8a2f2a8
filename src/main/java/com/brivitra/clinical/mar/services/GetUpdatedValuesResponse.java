/*
 * Holds the PCA service's answer to a GetUpdatedValuesRequest: the recalculated dosing parameters,
 * any back-calculations, and a flag about a loading dose entered in the past.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.BackCalculation;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;

@TransportClass(name = "Epic.Mobile.MAR.PCA.GetUpdatedValues.Response")
public final class GetUpdatedValuesResponse implements Serializable {
    /**
     * Both lists stay null unless set, so readers must handle null as well as empty lists.
     */
    private ArrayList<BackCalculation> _backCalculations;
    private ArrayList<DosingParameter> _dosingParameters;
    /**
     * Defaults to false when the response does not set it.
     */
    private boolean _isLoadingDoseEnteredInThePast;

    public ArrayList<BackCalculation> getBackCalculations() {
        return _backCalculations;
    }

    public ArrayList<DosingParameter> getDosingParameters() {
        return _dosingParameters;
    }

    public boolean getIsLoadingDoseEnteredInThePast() {
        return _isLoadingDoseEnteredInThePast;
    }

    public void setBackCalculations(ArrayList<BackCalculation> value) {
        _backCalculations = value;
    }

    public void setDosingParameters(ArrayList<DosingParameter> value) {
        _dosingParameters = value;
    }

    public void setIsLoadingDoseEnteredInThePast(boolean value) {
        _isLoadingDoseEnteredInThePast = value;
    }
}
