/*
 * The server's back-calculation of a dosing parameter: whether it succeeded, the calculation in
 * short and in full, or its error.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

/**
 * Holds the values in plain fields that are filled one by one through the setters and read back
 * through the matching getters, with no check that success and the error texts agree; until set,
 * isSuccessful is false and each text is null, and since every field is a boolean or a String, the
 * whole object can be serialized as it is.
 */
public class BackCalculation implements Serializable {
    private boolean isSuccessful;
    private String simpleCalculation;
    private String expandedCalculation;
    private String errorTitle;
    private String errorMessage;

    public void setIsSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public void setSimpleCalculation(String simpleCalculation) {
        this.simpleCalculation = simpleCalculation;
    }

    public void setExpandedCalculation(String expandedCalculation) {
        this.expandedCalculation = expandedCalculation;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean getIsSuccessful() {
        return isSuccessful;
    }

    public String getSimpleCalculation() {
        return simpleCalculation;
    }

    public String getExpandedCalculation() {
        return expandedCalculation;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
