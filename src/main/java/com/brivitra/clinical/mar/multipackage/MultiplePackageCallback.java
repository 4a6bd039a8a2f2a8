/*
 * Validator callbacks: stop or resume scanning around its alert, and report whether to continue.
 */
package com.brivitra.clinical.mar.multipackage;

public interface MultiplePackageCallback {
    public void onResumeScanning();

    public void onStopScanning();

    public void onValidationComplete(boolean success);
}
