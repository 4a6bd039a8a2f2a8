/*
 * Holds the layout ids of the patient workspace and its shared components.
 */
package com.brivitra.clinical.components;

import com.brivitra.rover.R;

/**
 * Copies layout ids from com.brivitra.rover.R rather than from the brain module's R. The class has
 * no private constructor, so unlike the brain holders it can be instantiated, although it has only
 * static fields.
 */
public final class ComponentLayouts {

    public static final int activityNotAvailableView = R.layout.activityNotAvailableView;
    public static final int bpaDialog = R.layout.bpaDialog;
    public static final int browserDialogLayout = R.layout.browserDialogLayout;
    public static final int dialog_title = R.layout.dialog_title;
    public static final int labeledImageView = R.layout.labeledImageView;
    public static final int medHeader = R.layout.medHeader;
    public static final int messageDialog = R.layout.messageDialog;
    public static final int patientActionBar = R.layout.patientActionBar;
    public static final int simpleLayout = R.layout.simpleLayout;
}
