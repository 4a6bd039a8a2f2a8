/*
 * Why the reassign screen opens: patients left over from a sign-in or from a sign-out. Its value
 * travels in the screen's arguments.
 */
package com.brivitra.clinical.ipsigninorout.reassign.model;

public enum ReassignType {
    SIGN_IN(0),
    SIGN_OUT(1);

    private final int value;

    ReassignType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
