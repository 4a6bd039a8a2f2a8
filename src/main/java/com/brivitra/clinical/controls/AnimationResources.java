/*
 * Holds the enter and exit animation ids used by DockableFragment, assigned once in a static
 * block.
 */
package com.brivitra.clinical.controls;

public final class AnimationResources {

    public static final int enterAnimation, exitAnimation;

    static {
        enterAnimation = 2130772017;
        exitAnimation = 2130772021;
    }
}
