/*
 * Callback interface that reports whether an operation succeeded, as one boolean.
 */
package com.brivitra.login.biometric;

public interface BiometricCallback {
    void onResult(boolean success);
}
