/*
 * Holds the view ids of the launcher's login screen.
 */
package com.brivitra.rover;

/**
 * Each constant copies the R.id id of the same name; it is an id for finding a view in an inflated
 * layout, not the view itself.
 */
public final class ViewResourceIds2 {
    public static final int infoButton = R.id.infoButton;
    public static final int offlineInfo = R.id.offlineInfo;
    public static final int manufacturerText = R.id.manufacturerText;
    public static final int platformLogo = R.id.platformLogo;
    public static final int modelText = R.id.modelText;
    public static final int buildNumberText = R.id.buildNumberText;
    public static final int footer = R.id.footer;
    public static final int header = R.id.header;
    public static final int rootLayout = R.id.rootLayout;
}
