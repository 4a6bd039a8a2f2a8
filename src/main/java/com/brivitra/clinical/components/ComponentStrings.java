/*
 * Holds the string ids of the patient workspace and its shared components.
 */
package com.brivitra.clinical.components;

import com.brivitra.rover.R;

/**
 * Copies string ids from com.brivitra.rover.R. Fields are in plain character order, and each one
 * carries its resource's exact name, so renaming a string resource breaks compilation here.
 */
public final class ComponentStrings {

    public static final int alerts_not_dismissed = R.string.alerts_not_dismissed;
    /**
     * The bpa strings give a dialog's title and its accept and cancel labels; the bpaDialog layout
     * is in ComponentLayouts.
     */
    public static final int bpaAccept = R.string.bpaAccept;
    public static final int bpaCancel = R.string.bpaCancel;
    public static final int bpaTitle = R.string.bpaTitle;
    public static final int deepLinkUnavailable = R.string.deepLinkUnavailable;
    public static final int deepLinkUnavailableMessage = R.string.deepLinkUnavailableMessage;
    /**
     * The discontinued and modifyDiscontinued groups use the same four suffixes: Label, Message,
     * SplitLabel and WithDate.
     */
    public static final int discontinuedLabel = R.string.discontinuedLabel;
    public static final int discontinuedMessage = R.string.discontinuedMessage;
    public static final int discontinuedSplitLabel = R.string.discontinuedSplitLabel;
    public static final int discontinuedWithDate = R.string.discontinuedWithDate;
    public static final int externalSourceLabel = R.string.externalSourceLabel;
    /**
     * lockTimeout has a title and a message, and so do read_only and saveAdminsError further down.
     */
    public static final int lockTimeoutMessage = R.string.lockTimeoutMessage;
    public static final int lockTimeoutTitle = R.string.lockTimeoutTitle;
    public static final int message = R.string.message;
    public static final int modifyDiscontinuedLabel = R.string.modifyDiscontinuedLabel;
    public static final int modifyDiscontinuedMessage = R.string.modifyDiscontinuedMessage;
    public static final int modifyDiscontinuedSplitLabel = R.string.modifyDiscontinuedSplitLabel;
    public static final int modifyDiscontinuedWithDate = R.string.modifyDiscontinuedWithDate;
    public static final int myProfileUnavailable = R.string.myProfileUnavailable;
    public static final int navigation_blocked = R.string.navigation_blocked;
    /**
     * The nfc strings cover three outcomes: navigation failed, no patient, and tag not assigned.
     */
    public static final int nfcNavigationFailed = R.string.nfcNavigationFailed;
    public static final int nfcNoPatient = R.string.nfcNoPatient;
    public static final int nfcTagNotAssigned = R.string.nfcTagNotAssigned;
    public static final int noDetailText = R.string.noDetailText;
    public static final int noStartPage = R.string.noStartPage;
    /**
     * This ok resolves through this module's R. It is separate from the ok in BrainStrings, so the
     * two ids may differ.
     */
    public static final int ok = R.string.ok;
    public static final int patientSummaryHint = R.string.patientSummaryHint;
    /**
     * pendingAdmins has an action, a message and a title, sorted here by suffix.
     */
    public static final int pendingAdminsAction = R.string.pendingAdminsAction;
    public static final int pendingAdminsMessage = R.string.pendingAdminsMessage;
    public static final int pendingAdminsTitle = R.string.pendingAdminsTitle;
    public static final int read_only_message = R.string.read_only_message;
    public static final int read_only_title = R.string.read_only_title;
    public static final int saveAdminsErrorMessage = R.string.saveAdminsErrorMessage;
    public static final int saveAdminsErrorTitle = R.string.saveAdminsErrorTitle;
    public static final int sectionNotAccessible = R.string.sectionNotAccessible;
    public static final int sectionUnavailable = R.string.sectionUnavailable;
    /**
     * The sessions strings are a loading message and a pending message.
     */
    public static final int sessionsLoadingMessage = R.string.sessionsLoadingMessage;
    public static final int sessionsPendingMessage = R.string.sessionsPendingMessage;
}
