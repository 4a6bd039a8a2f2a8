/*
 * View ids of the admin info screens.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

public final class AdminInfoIds
{
    /**
     * Each field holds the R.id value of the same name, in the same capitals, so admin info code
     * can find views through this class. A renamed id in a layout must be renamed here too.
     */
    public static final int COMMENTS = R.id.COMMENTS;
    public static final int COMMENTSALERT = R.id.COMMENTSALERT;
    public static final int COMMENTSLAUNCHBTN = R.id.COMMENTSLAUNCHBTN;
    public static final int DRIVINGCLEARBTN = R.id.DRIVINGCLEARBTN;
    public static final int DRIVINGENDBTN = R.id.DRIVINGENDBTN;
    public static final int DRIVINGINFOBTN = R.id.DRIVINGINFOBTN;
    public static final int DRIVINGSTARTBTN = R.id.DRIVINGSTARTBTN;
    public static final int PREPOSTTIME = R.id.PREPOSTTIME;
    public static final int PREPOSTTIMEALERT = R.id.PREPOSTTIMEALERT;
    public static final int PREPOSTTIMEBTN = R.id.PREPOSTTIMEBTN;
    public static final int VISITCLEARBTN = R.id.VISITCLEARBTN;
    public static final int VISITENDBTN = R.id.VISITENDBTN;
    public static final int VISITSTARTBTN = R.id.VISITSTARTBTN;
    /**
     * Fields run in ASCII order of their names, so all-capital names come before camelCase ones; a
     * new id goes in by its name.
     */
    public static final int addressIcon = R.id.addressIcon;
    public static final int addressText = R.id.addressText;
    public static final int categoryRow = R.id.categoryRow;
    public static final int categoryText = R.id.categoryText;
    public static final int commentsText = R.id.commentsText;
    public static final int commentsView = R.id.commentsView;
    public static final int contactIcon = R.id.contactIcon;
    public static final int contactLayout = R.id.contactLayout;
    public static final int contactText = R.id.contactText;
    public static final int drivingEndMissing = R.id.drivingEndMissing;
    public static final int drivingEndText = R.id.drivingEndText;
    public static final int drivingStartMissing = R.id.drivingStartMissing;
    public static final int drivingStartText = R.id.drivingStartText;
    public static final int endTimeMissing = R.id.endTimeMissing;
    public static final int endTimeText = R.id.endTimeText;
    public static final int errorText = R.id.errorText;
    public static final int headerTitle = R.id.headerTitle;
    /**
     * Like every field here, marRefreshNeeded only holds an id; whether a layout declares it
     * decides whether findViewById finds a view.
     */
    public static final int marRefreshNeeded = R.id.marRefreshNeeded;
    public static final int mileageMissing = R.id.mileageMissing;
    public static final int mileageText = R.id.mileageText;
    public static final int mileageTracking = R.id.mileageTracking;
    public static final int pendingAdminsDialog = R.id.pendingAdminsDialog;
    public static final int phoneIcon = R.id.phoneIcon;
    public static final int phoneText = R.id.phoneText;
    public static final int prePostTimeText = R.id.prePostTimeText;
    public static final int startTimeMissing = R.id.startTimeMissing;
    public static final int startTimeText = R.id.startTimeText;
    public static final int statusBadge = R.id.statusBadge;
    public static final int statusDot = R.id.statusDot;
    public static final int statusText = R.id.statusText;

    /**
     * Private and empty, since the class only holds constants and is never instantiated.
     */
    private AdminInfoIds()
    {
    }
}
