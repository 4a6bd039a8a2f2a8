/*
 * A challenge value the user keeps (and may set or change) for later logins.
 */
package com.brivitra.login.multifactor.ecf;

public enum ChallengeType {
    PIN
}
