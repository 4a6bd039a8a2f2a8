/*
 * What the screens inside order signing tell it: the validation problems were accepted or not,
 * signing was cancelled or dismissed.
 */
package com.brivitra.clinical.orders.signing;

public interface SigningCallbacks {
    void onValidationResult(boolean validationResult);

    void onSigningCancelled();

    void onCancel();

    void onDismiss();
}
