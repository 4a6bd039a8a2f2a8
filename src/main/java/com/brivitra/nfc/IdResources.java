/*
 * Holds the string ids of the NFC tag assignment and scanning messages.
 */
package com.brivitra.nfc;

import com.brivitra.rover.R;

/**
 * Each constant copies an id from the app's generated R class, so NFC code can name these
 * resources through this class without importing com.brivitra.rover.R. The values are resource
 * ids, not the text itself; the text is looked up from the app's resources by id when it is shown.
 */
public final class IdResources {

    public static final int assignTagTitle = R.string.assignTagTitle;
    /**
     * Points at the same resource as NfcStrings.cancel and PatientManagementStrings.cancel, so
     * editing that one string changes the cancel text in all three places.
     */
    public static final int cancel = R.string.cancel;
    public static final int errorAppNotReady = R.string.errorAppNotReady;
    public static final int errorNoHostActivity = R.string.errorNoHostActivity;
    public static final int errorNoPatientContext = R.string.errorNoPatientContext;
    public static final int errorNotPatientActivity = R.string.errorNotPatientActivity;
    public static final int errorNotReady = R.string.errorNotReady;
    public static final int errorNotSynced = R.string.errorNotSynced;
    public static final int errorTagNotFormatable = R.string.errorTagNotFormatable;
    public static final int errorTagReadOnly = R.string.errorTagReadOnly;
    public static final int errorTagTooSmall = R.string.errorTagTooSmall;
    public static final int errorWriteFailed = R.string.errorWriteFailed;
    public static final int tagAlreadyAssignedMessage = R.string.tagAlreadyAssignedMessage;
    public static final int tagAlreadyAssignedTitle = R.string.tagAlreadyAssignedTitle;
    public static final int tagAssigned = R.string.tagAssigned;
    public static final int unknownPatient = R.string.unknownPatient;
    public static final int writeFailedTitle = R.string.writeFailedTitle;
}
