/*
 * Dimension resource ids of the care plan screens (paddings, margins and the label text size).
 */
package app.res;

import com.brivitra.rover.R;

public final class DimenRes {
    private DimenRes() {
    }

    public static final int headerVerticalPadding = R.dimen.headerVerticalPadding;
    public static final int horizontalMargin = R.dimen.horizontalMargin;
    public static final int labelTextSize = R.dimen.labelTextSize;
    public static final int microMargin = R.dimen.microMargin;
    public static final int milliMargin = R.dimen.milliMargin;
    public static final int standardPadding = R.dimen.standardPadding;
    public static final int widePadding = R.dimen.widePadding;
}
