/*
 * The challenge value whose expiration is checked after a login.
 */
package com.brivitra.login.multifactor.ecf;

public enum ChallengeValueType {
    PIN
}
