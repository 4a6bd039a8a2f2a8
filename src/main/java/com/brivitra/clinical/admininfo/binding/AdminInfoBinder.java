/*
 * Base of the admin info binders: finds the views of the shared admin info layout once and binds
 * what visit and non-patient records have in common (driving times, mileage, comments, pre/post
 * time) plus the status badge and icon helpers. Times are seconds-of-day strings shown through the
 * application's date formatter; an empty time shows the "- - : - -" placeholder, and the missing
 * indicator replaces it when the time is required.
 */
package com.brivitra.clinical.admininfo.binding;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.admininfo.AdminInfoIds;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.admininfo.AdminInfoSharedEntity;
import com.brivitra.util.DateUtils2;

public class AdminInfoBinder {

    protected static final String EMPTY_TIME = "- - : - -";

    protected final Context context;
    protected final DateFormatter dateFormatter;

    /**
     * Set by the subclasses' flag setters; inactive greys the status of the record.
     */
    protected boolean timesRequired;
    protected boolean checkingBpasBeforePump;
    protected boolean inactive;

    protected final TextView drivingStartText;
    protected final TextView drivingEndText;
    protected final View drivingStartMissing;
    protected final View drivingEndMissing;
    protected final TextView mileageText;
    protected final View mileageMissing;
    protected final View mileageTracking;
    protected final TextView startTimeText;
    protected final TextView endTimeText;
    protected final View startTimeMissing;
    protected final View endTimeMissing;
    protected final TextView statusText;
    protected final View statusBadge;
    protected final ImageView statusDot;
    protected final View pendingAdminsDialog;
    protected final TextView categoryText;
    protected final View categoryRow;
    protected final View commentsView;
    protected final TextView commentsText;
    protected final TextView prePostTimeText;
    protected final View marRefreshNeeded;
    protected final TextView errorText;

    /**
     * The theme number of the user's settings.
     */
    protected int theme;

    public AdminInfoBinder(View v, Context c, DateFormatter dateFormatter) {
        this.context = c;
        this.dateFormatter = dateFormatter;

        drivingStartText = (TextView) v.findViewById(AdminInfoIds.drivingStartText);
        drivingEndText = (TextView) v.findViewById(AdminInfoIds.drivingEndText);
        drivingStartMissing = v.findViewById(AdminInfoIds.drivingStartMissing);
        drivingEndMissing = v.findViewById(AdminInfoIds.drivingEndMissing);
        mileageText = (TextView) v.findViewById(AdminInfoIds.mileageText);
        mileageMissing = v.findViewById(AdminInfoIds.mileageMissing);
        mileageTracking = v.findViewById(AdminInfoIds.mileageTracking);
        startTimeText = (TextView) v.findViewById(AdminInfoIds.startTimeText);
        endTimeText = (TextView) v.findViewById(AdminInfoIds.endTimeText);
        startTimeMissing = v.findViewById(AdminInfoIds.startTimeMissing);
        endTimeMissing = v.findViewById(AdminInfoIds.endTimeMissing);
        statusText = (TextView) v.findViewById(AdminInfoIds.statusText);
        statusBadge = v.findViewById(AdminInfoIds.statusBadge);
        statusDot = (ImageView) v.findViewById(AdminInfoIds.statusDot);
        pendingAdminsDialog = v.findViewById(AdminInfoIds.pendingAdminsDialog);
        categoryText = (TextView) v.findViewById(AdminInfoIds.categoryText);
        categoryRow = v.findViewById(AdminInfoIds.categoryRow);
        commentsView = v.findViewById(AdminInfoIds.commentsView);
        commentsText = (TextView) v.findViewById(AdminInfoIds.commentsText);
        prePostTimeText = (TextView) v.findViewById(AdminInfoIds.prePostTimeText);
        marRefreshNeeded = v.findViewById(AdminInfoIds.marRefreshNeeded);
        errorText = (TextView) v.findViewById(AdminInfoIds.errorText);
    }

    /**
     * The time of day of a seconds-of-day string, or "" when there is none.
     */
    protected String formatTime(String secondsOfDay) {
        if (TextUtils.isEmpty(secondsOfDay)) {
            return "";
        }
        return dateFormatter.formatTime(DateUtils2.parseSecondsOfDay(secondsOfDay));
    }

    /**
     * Shows both driving times. An empty time is missing when required; with startMakesEndRequired
     * (non-patient activities) a recorded start makes an empty end missing too, as for their
     * activity times.
     */
    protected void bindDrivingTimes(String start, String end, boolean required, boolean startMakesEndRequired) {
        String startString = formatTime(start);
        String endString = formatTime(end);

        bindTime(drivingStartText, drivingStartMissing, startString, required);
        bindTime(drivingEndText, drivingEndMissing, endString, required || (startMakesEndRequired && !startString.isEmpty()));
    }

    private void bindTime(TextView text, View missing, String value, boolean required) {
        text.setVisibility(View.VISIBLE);
        missing.setVisibility(View.GONE);
        if (value.isEmpty()) {
            text.setText(EMPTY_TIME);
            if (required) {
                missing.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
            }
        } else {
            text.setText(value);
        }
    }

    /**
     * Shows the mileage, or the missing indicator in its place when it is required and empty; the
     * tracking notice shows while location tracking measures this record's drive.
     */
    public void bindMileage(AdminInfoSharedEntity shared, boolean required, boolean tracking, boolean trackingAllowed) {
        mileageText.setVisibility(View.VISIBLE);
        mileageMissing.setVisibility(View.GONE);
        if (shared.mileage == null) {
            mileageText.setText("");
            if (required) {
                mileageMissing.setVisibility(View.VISIBLE);
                mileageText.setVisibility(View.GONE);
            }
        } else {
            mileageText.setText(String.valueOf(shared.mileage));
        }
        mileageTracking.setVisibility(tracking ? View.VISIBLE : View.GONE);
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    /**
     * Shows the server's error for the record, or hides the line when there is none.
     */
    public void showError(String error) {
        errorText.setText(error != null ? error : "");
        errorText.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    protected void bindComments(String comments) {
        commentsText.setText(comments != null ? comments : "");
    }

    protected void bindPrePostTime(Integer prePostTime) {
        prePostTimeText.setText(prePostTime != null ? String.valueOf(prePostTime) : "");
    }

    /**
     * A filled badge in the given color.
     */
    protected void setBadgeColor(View badge, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        badge.setBackground(background);
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * An outlined badge in the given color.
     */
    protected void setBadgeAlternateColor(View badge, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setStroke(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)), color);
        badge.setBackground(background);
        badge.setVisibility(View.VISIBLE);
    }

    protected void setStatusIcon(ImageView icon, int drawableId, int color) {
        icon.setImageResource(drawableId);
        icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }
}
