/*
 * The sign-in method the PIN setup screens lead back to.
 */
package com.brivitra.login.multifactor.ecf;

public enum AuthMethod {
    PIN
}
