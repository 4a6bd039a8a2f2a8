/*
 * A challenge value the user keeps (and may set or change) for later logins; its expiration is
 * checked after a login.
 */
package com.brivitra.login.multifactor.ecf;

public enum ChallengeType {
    PIN
}
