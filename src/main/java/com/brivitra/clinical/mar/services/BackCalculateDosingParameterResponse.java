/*
 * Wraps the single BackCalculation returned for a BackCalculateDosingParameterRequest; it is null
 * until the transport layer or a caller sets it.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.BackCalculation;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.MAR.PCA.BackCalculateDosingParameter.Response")
public final class BackCalculateDosingParameterResponse implements Serializable {
    private BackCalculation _backCalculation;

    public BackCalculation getBackCalculation() {
        return _backCalculation;
    }

    public void setBackCalculation(BackCalculation value) {
        _backCalculation = value;
    }
}
