/*
 * What kind of device and app build this is. The build is the Rover handheld app when its
 * application class is present; a tablet is a device whose smallest screen width is at least 600dp.
 */
package com.brivitra.haiku.android.text;

import android.content.res.Resources;

public final class DeviceTypes {
    public static final String ROVER = "Rover";
    public static final String TABLET = "Tablet";
    public static final String PHONE = "Phone";

    private static Boolean rover;

    private DeviceTypes() {
    }

    public static synchronized boolean isRover() {
        if (rover == null) {
            try {
                Class.forName("com.brivitra.rover.RoverApplication");
                rover = true;
            } catch (ClassNotFoundException e) {
                rover = false;
            }
        }
        return rover;
    }

    /** The alternate device is the Rover handheld build, whose texts differ from the main app's in places. */
    public static boolean isAlternateDevice() {
        return isRover();
    }

    /** The device type the patient scan workflow runs on: the Rover handheld build. */
    public static boolean isSupported() {
        return isRover();
    }

    /** The restricted device, on which screens open no deep links, is the Rover handheld build. */
    public static boolean isRestricted() {
        return isRover();
    }

    /** The device type on which an encounter's or server's read-only state is enforced: the Rover handheld build. */
    public static boolean isReadOnlyEnforced() {
        return isRover();
    }

    /** The device type that offers voice entry in flowsheets: the Rover handheld build. */
    public static boolean supportsSpeech() {
        return isRover();
    }

    /** The kind of device this is: the Rover handheld, a tablet or a phone. */
    public static String getCurrent() {
        return isRover() ? ROVER : isTablet() ? TABLET : PHONE;
    }

    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
