/*
 * Dimension ids of the flowsheets screens.
 */
package com.brivitra.clinical.flowsheets;

import com.brivitra.rover.R;

/**
 * Names R.dimen ids of the flowsheets screens. Resources.getDimensionPixelSize turns each into
 * whole pixels for the display's density, and getDimension gives the unrounded float.
 */
public final class DimenRes {
    public static final int avatarListElementHeight = R.dimen.avatarListElementHeight;
    /**
     * A value from resources for the current configuration, not a measurement of the on-screen
     * keyboard.
     */
    public static final int defaultKeyboardHeight = R.dimen.defaultKeyboardHeight;
    /**
     * emptyValueTextSize and valueTextSize are separate sizes; a size read with getDimension is
     * already in pixels, so it is set with TypedValue.COMPLEX_UNIT_PX rather than the default sp
     * unit of TextView.setTextSize.
     */
    public static final int emptyValueTextSize = R.dimen.emptyValueTextSize;
    public static final int fabPadding = R.dimen.fabPadding;
    public static final int gridCellWidth = R.dimen.gridCellWidth;
    public static final int gridHorizontalPadding = R.dimen.gridHorizontalPadding;
    public static final int grid_margin = R.dimen.grid_margin;
    public static final int headerHeight = R.dimen.headerHeight;
    public static final int imageMargin = R.dimen.imageMargin;
    public static final int imagePadding = R.dimen.imagePadding;
    public static final int messagePaddingHorizontal = R.dimen.messagePaddingHorizontal;
    public static final int messagePaddingVertical = R.dimen.messagePaddingVertical;
    public static final int overlayInset = R.dimen.overlayInset;
    public static final int panel_height = R.dimen.panel_height;
    public static final int rowContainerWidth = R.dimen.rowContainerWidth;
    /**
     * The sparkline cursor width, height, point size, stroke width and width are five separate
     * dimensions, so each must be changed on its own.
     */
    public static final int sparklineCursorWidth = R.dimen.sparklineCursorWidth;
    public static final int sparklineHeight = R.dimen.sparklineHeight;
    public static final int sparklinePointSize = R.dimen.sparklinePointSize;
    public static final int sparklineStrokeWidth = R.dimen.sparklineStrokeWidth;
    public static final int sparklineWidth = R.dimen.sparklineWidth;
    public static final int speech_banner_margin = R.dimen.speech_banner_margin;
    public static final int surface_padding = R.dimen.surface_padding;
    public static final int thumbnailSize = R.dimen.thumbnailSize;
    public static final int trayOffset = R.dimen.trayOffset;
    public static final int valueTextSize = R.dimen.valueTextSize;

    /**
     * Private, so the class is never instantiated.
     */
    private DimenRes() {
    }
}
