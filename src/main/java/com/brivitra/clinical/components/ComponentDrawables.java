/*
 * Holds the drawable ids of the patient workspace.
 */
package com.brivitra.clinical.components;

import com.brivitra.rover.R;

public final class ComponentDrawables {

    public static final int backIndicator = R.drawable.backIndicator;
}
