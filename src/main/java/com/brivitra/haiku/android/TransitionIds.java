/*
 * The transitions of the UI infrastructure, by resource id.
 */
package com.brivitra.haiku.android;

public final class TransitionIds {
    private TransitionIds() {
    }

    public static final int patientEnter = R.transition.patientEnter;
}
