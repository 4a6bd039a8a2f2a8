/*
 * The reply of Epic.Mobile.BPA.LogBPAs: the errors the server met while logging, if any.
 */
package com.brivitra.clinical.bpa.services;

import com.brivitra.model.orderentry.ErrorMessage;

import java.io.Serializable;

public final class LogBPAs$Response implements Serializable {

    private ErrorMessage[] _errors;

    public ErrorMessage[] getErrors() {
        return _errors;
    }
}
