/*
 * Holds theme attribute ids the shared clinical controls read colours from.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

public final class AttrIds {

    public static final int cliniciansWorkSurface1 = R.attr.cliniciansWorkSurface1;
    public static final int selectedItemColor = R.attr.selectedItemColor;
}
