/*
 * Holds the drawable resource ids of the launcher's login screen.
 */
package com.brivitra.rover;

public final class RoverDrawables {
    public static final int infoButtonBackground = R.drawable.infoButtonBackground;
    public static final int loginBackground = R.drawable.loginBackground;
}
