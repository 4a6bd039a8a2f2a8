/*
 * The kind of answer a multi-factor challenge asks for.
 */
package com.brivitra.login.multifactor.ecf;

public enum FactorID {
    Password,
    PIN
}
