/*
 * Holds the drawable resource ids of the home menu's own entries (PIN, sign in or out, profile,
 * theme, offline work).
 */
package com.brivitra.rover;

public final class DrawableResourceIds {
    public static final int changePin = R.drawable.changePin;
    public static final int ipSignInOut = R.drawable.ipSignInOut;
    public static final int myProfile = R.drawable.myProfile;
    public static final int selectTheme = R.drawable.selectTheme;
    public static final int workOffline = R.drawable.workOffline;
}
