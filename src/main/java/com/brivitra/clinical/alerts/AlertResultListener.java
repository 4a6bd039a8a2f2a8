/*
 * Callback interface through which an alert's AlertResult is delivered.
 */
package com.brivitra.clinical.alerts;

import com.brivitra.clinical.model.mar.AlertResult;

public interface AlertResultListener {
    void onAlertResult(AlertResult alertResult);
}
