/*
 * The shared animations of the app's screens (the PIN instruction's pulse, a fragment's enter and
 * exit), by resource id.
 */
package com.brivitra.haiku.android;

public final class AnimationResources {
    private AnimationResources() {
    }

    public static final int fragmentEnter = R.anim.fragment_enter;
    public static final int fragmentExit = R.anim.fragment_exit;
    public static final int pinInstruction = R.anim.pin_instruction;
}
