/*
 * Holds the colour resource ids of the authentication screens.
 */
package com.brivitra.authentication;

import com.brivitra.rover.R;

public final class AuthColors {
    public static final int iconColor = R.color.iconColor;
    public static final int label_focused = R.color.label_focused;
    public static final int label_unfocused = R.color.label_unfocused;
}
