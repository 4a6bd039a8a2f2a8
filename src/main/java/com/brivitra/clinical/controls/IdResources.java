/*
 * Holds the dimension ids of the shared clinical controls' paddings, radii and strokes.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

public final class IdResources {

    public static final int cornerRadius = R.dimen.cornerRadius;
    public static final int dropdownPadding = R.dimen.dropdownPadding;
    public static final int strokeWidth = R.dimen.strokeWidth;
    public static final int titlePadding = R.dimen.titlePadding;
}
