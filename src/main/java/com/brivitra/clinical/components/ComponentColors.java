/*
 * Holds the colour ids of the patient workspace.
 */
package com.brivitra.clinical.components;

import com.brivitra.rover.R;

public final class ComponentColors {

    public static final int patientBannerText = R.color.patientBannerText;
}
