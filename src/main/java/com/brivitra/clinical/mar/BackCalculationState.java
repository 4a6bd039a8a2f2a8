/*
 * Serializable holder that carries a dosing parameter list, its back calculations and a changed
 * flag together as one value. The constructor stores the lists as given and the getters return
 * those same lists.
 */
package com.brivitra.clinical.mar;

import com.brivitra.clinical.model.mar.BackCalculation;
import com.brivitra.clinical.model.mar.DosingParameter;

import java.io.Serializable;
import java.util.ArrayList;

public class BackCalculationState implements Serializable {

    private ArrayList<DosingParameter> parameters;
    private ArrayList<BackCalculation> backCalculations;
    /**
     * Reported by hasChanges exactly as it was passed to the constructor.
     */
    private boolean changed;

    public BackCalculationState(ArrayList<DosingParameter> parameters, ArrayList<BackCalculation> backCalculations, boolean changed) {
        this.parameters = parameters;
        this.backCalculations = backCalculations;
        this.changed = changed;
    }

    public ArrayList<BackCalculation> getBackCalculations() {
        return this.backCalculations;
    }

    public ArrayList<DosingParameter> getParameters() {
        return this.parameters;
    }

    public boolean hasChanges() {
        return this.changed;
    }

}
