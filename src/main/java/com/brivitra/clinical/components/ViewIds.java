/*
 * Holds the view and menu item ids of the patient workspace and its shared components.
 */
package com.brivitra.clinical.components;

import com.brivitra.rover.R;

/**
 * Gives the workspace's Java code named int copies of R.id entries from com.brivitra.rover.R, so a
 * renamed or removed id breaks compilation in this one class rather than at each lookup.
 */
public final class ViewIds {

    public static final int acceptButton = R.id.acceptButton;
    public static final int backItem = R.id.backItem;
    public static final int bpaTitle = R.id.bpaTitle;
    public static final int browserContainer = R.id.browserContainer;
    public static final int cancelButton = R.id.cancelButton;
    public static final int forwardItem = R.id.forwardItem;
    /**
     * Generic ids such as image, message and title can sit in several layouts at once, and
     * findViewById returns the first match under the view it is called on, so call it on the right
     * container.
     */
    public static final int image = R.id.image;
    public static final int medHeader = R.id.medHeader;
    public static final int message = R.id.message;
    public static final int patientContent = R.id.patientContent;
    public static final int subtitle = R.id.subtitle;
    public static final int subtitleView = R.id.subtitleView;
    public static final int title = R.id.title;
    public static final int titleView = R.id.titleView;
    public static final int toolbar = R.id.toolbar;
    public static final int webViewContainer = R.id.webViewContainer;
}
