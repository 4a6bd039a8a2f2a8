/*
 * Drawables of the secure chat screens.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

public final class DrawableIds {
    public static final int listDivider = R.drawable.listDivider;
}
