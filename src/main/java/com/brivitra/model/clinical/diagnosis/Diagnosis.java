/*
 * A diagnosis as the search offers it, and whether it must go through the diagnosis calculator
 * (which resolves it to a more specific one) before it can be used.
 */
package com.brivitra.model.clinical.diagnosis;

public class Diagnosis extends AbstractDiagnosis {
    public enum DxCalculatorRequirement {
        NotRequired,
        Required
    }

    private DxCalculatorRequirement dxCalculatorRequirement;

    public DxCalculatorRequirement getDxCalculatorRequirement() {
        return dxCalculatorRequirement;
    }

    public void setDxCalculatorRequirement(DxCalculatorRequirement dxCalculatorRequirement) {
        this.dxCalculatorRequirement = dxCalculatorRequirement;
    }
}
