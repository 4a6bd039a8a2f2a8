/*
 * The view ids of the alert dialog and its contents, by resource id.
 */
package com.brivitra.clinical.alerts;

import com.brivitra.rover.R;

/**
 * Each constant copies the R.id value of the same name, so layouts and code share one set of ids.
 */
public final class AlertIds {
    private AlertIds() {
    }

    /**
     * These ids find the additional warnings area, its text, and the message and title views.
     */
    public static final int additionalWarningsFrame = R.id.additionalWarningsFrame;
    public static final int additionalWarningsText = R.id.additionalWarningsText;
    public static final int alertMessage = R.id.alertMessage;
    public static final int alertTitle = R.id.alertTitle;
    public static final int buttonBar = R.id.buttonBar;
    /**
     * The spacer sits in the button bar next to the primary, secondary and tertiary buttons.
     */
    public static final int buttonSpacer = R.id.buttonSpacer;
    /**
     * The critical dose indicator, the single and multiple dose bars and their titles.
     */
    public static final int criticalDoseIndicator = R.id.criticalDoseIndicator;
    public static final int customContentContainer = R.id.customContentContainer;
    public static final int epicValue = R.id.epicValue;
    public static final int equivalenceIndicator = R.id.equivalenceIndicator;
    /**
     * The field section and its parameter label.
     */
    public static final int fieldSection = R.id.fieldSection;
    public static final int multipleDoseBar = R.id.multipleDoseBar;
    public static final int multipleDoseTitle = R.id.multipleDoseTitle;
    /**
     * Override rows and their texts: comment, reason and user, grouped under overrideSection.
     */
    public static final int overrideCommentRow = R.id.overrideCommentRow;
    public static final int overrideCommentText = R.id.overrideCommentText;
    public static final int overrideReasonRow = R.id.overrideReasonRow;
    public static final int overrideReasonText = R.id.overrideReasonText;
    public static final int overrideSection = R.id.overrideSection;
    public static final int overrideUserRow = R.id.overrideUserRow;
    public static final int overrideUserText = R.id.overrideUserText;
    public static final int parameterLabel = R.id.parameterLabel;
    public static final int primaryButton = R.id.primaryButton;
    /**
     * The pump difference list and its pump value.
     */
    public static final int pumpDifferenceList = R.id.pumpDifferenceList;
    public static final int pumpValue = R.id.pumpValue;
    public static final int secondaryButton = R.id.secondaryButton;
    /**
     * Containers for the severity bar, the title and custom content.
     */
    public static final int severityContainer = R.id.severityContainer;
    public static final int singleDoseBar = R.id.singleDoseBar;
    public static final int singleDoseTitle = R.id.singleDoseTitle;
    public static final int subtitle = R.id.subtitle;
    public static final int tertiaryButton = R.id.tertiaryButton;
    public static final int titleContainer = R.id.titleContainer;
}
