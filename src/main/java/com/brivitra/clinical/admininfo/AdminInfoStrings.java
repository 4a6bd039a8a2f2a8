/*
 * String resource ids of the admin info screens.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

public final class AdminInfoStrings
{
    public static final int activityComplete = R.string.activityComplete;
    public static final int activityCompleteDescription = R.string.activityCompleteDescription;
    public static final int activityInProgress = R.string.activityInProgress;
    public static final int activityInProgressDescription = R.string.activityInProgressDescription;
    public static final int activityNotStarted = R.string.activityNotStarted;
    public static final int activityNotStartedDescription = R.string.activityNotStartedDescription;
    public static final int addressToolTip = R.string.addressToolTip;
    public static final int nonPatientHeader = R.string.nonPatientHeader;
    public static final int phoneToolTip = R.string.phoneToolTip;
    public static final int visitComplete = R.string.visitComplete;
    public static final int visitCompleteDescription = R.string.visitCompleteDescription;
    public static final int visitHeader = R.string.visitHeader;
    public static final int visitInProgress = R.string.visitInProgress;
    public static final int visitInProgressDescription = R.string.visitInProgressDescription;
    public static final int visitNotStarted = R.string.visitNotStarted;
    public static final int visitNotStartedDescription = R.string.visitNotStartedDescription;

    private AdminInfoStrings()
    {
    }
}
