/*
 * Holds the drawable ids of the shared clinical controls.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

public final class DrawableIds {

    public static final int camera_scan_icon = R.drawable.camera_scan_icon;
    public static final int checkMark = R.drawable.checkMark;
    public static final int spinnerNoUnderline = R.drawable.spinnerNoUnderline;
    public static final int spinnerUnderline = R.drawable.spinnerUnderline;
}
