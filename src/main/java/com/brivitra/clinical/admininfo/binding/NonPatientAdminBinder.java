/*
 * Fills the shared admin-info layout for a non-patient activity. The constructor sets the header
 * title, and bindNonPatient drives each section in a fixed order. Driving times, mileage, comments
 * and pre/post time go to the AdminInfoBinder base, while visit times, status and category are
 * handled here. The status colors depend on the inactive flag stored by setRequiredFlags, so that
 * call has to come before bindNonPatient. bindVisitTimes resets its views' visibility at the
 * start, so a rebind with another entity does not inherit the previous state.
 */
package com.brivitra.clinical.admininfo.binding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.admininfo.AdminInfoColors;
import com.brivitra.clinical.admininfo.AdminInfoDrawables;
import com.brivitra.clinical.admininfo.AdminInfoIds;
import com.brivitra.clinical.admininfo.AdminInfoStrings;
import com.brivitra.clinical.admininfo.AdminInfoValues;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.resources.admininfo.NonPatientAdminEntity;
import com.brivitra.haiku.resources.admininfo.SettingsEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;

import androidx.appcompat.widget.ThemeUtils;

public class NonPatientAdminBinder extends AdminInfoBinder {

    public NonPatientAdminBinder(View v, Context c, DateFormatter dateFormatter) {
        super(v, c, dateFormatter);
        ((TextView)v.findViewById(AdminInfoIds.headerTitle)).setText(AdminInfoStrings.nonPatientHeader);
    }

    /**
     * Shows the start and end times and derives one of three states, not started, in progress or
     * complete, purely from which formatted times are empty.
     */
    protected void bindVisitTimes(NonPatientAdminEntity entity, SettingsEntity settings) {
        String startTimeString = formatTime(entity.sharedFields.visitStartTime);
        String endTimeString = formatTime(entity.sharedFields.visitEndTime);

        // This is a local copy of the setting, because it is forced to true below once a start
        // time exists; the SettingsEntity itself is never changed.
        boolean activityTimesRequired = settings.activityTimesRequired;

        // All four views are reset before deciding, so a missing indicator shown by an earlier
        // bind does not linger.
        startTimeText.setVisibility(View.VISIBLE);
        endTimeText.setVisibility(View.VISIBLE);
        startTimeMissing.setVisibility(View.GONE);
        endTimeMissing.setVisibility(View.GONE);

        if (TextUtils.isEmpty(startTimeString)) {
            // This placeholder only stays visible when times are not required; otherwise the
            // missing indicator replaces it.
            startTimeText.setText("- - : - -");
            if (activityTimesRequired) {
                startTimeMissing.setVisibility(View.VISIBLE);
                startTimeText.setVisibility(View.GONE);
            }
        } else {
            startTimeText.setText(startTimeString);
            startTimeMissing.setVisibility(View.GONE);
            // Once a start time is recorded, an empty end time counts as missing even when the
            // setting does not require times. Example: setting false, start "09:00", end empty
            // gives endTimeMissing visible and endTimeText gone.
            activityTimesRequired = true;
        }

        if (TextUtils.isEmpty(endTimeString)) {
            endTimeText.setText("- - : - -");
            if (activityTimesRequired) {
                endTimeMissing.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.GONE);
            }
        } else {
            endTimeText.setText(endTimeString);
            endTimeMissing.setVisibility(View.GONE);
        }

        // Not-started and in-progress states share this color, greyed when inactive; the complete
        // branch ignores inactive and always uses the complete color.
        int color;
        if (inactive) {
            color = context.getResources().getColor(AdminInfoColors.disabledText);
        } else {
            color = ThemeUtils.getThemeAttrColor(context, AdminInfoValues.statusPendingColor);
        }

        // Start is checked first, so an end time without a start time still reads as not started.
        if (startTimeString.isEmpty()) {
            statusText.setText(context.getString(AdminInfoStrings.activityNotStarted));
            statusText.setTextColor(color);
            setBadgeColor(statusBadge, color);
            setStatusIcon(statusDot, AdminInfoDrawables.activityStatusPending, color);
            pendingAdminsDialog.setContentDescription(context.getString(AdminInfoStrings.activityNotStartedDescription));
        } else if (endTimeString.isEmpty()) {
            statusText.setText(context.getString(AdminInfoStrings.activityInProgress));
            statusText.setTextColor(color);
            setBadgeAlternateColor(statusBadge, color);
            // The dot takes the fixed in-progress color, not the inactive-aware color given to the
            // text and badge.
            setStatusIcon(statusDot, AdminInfoDrawables.activityStatusPending, context.getResources().getColor(AdminInfoColors.statusInProgress));
            pendingAdminsDialog.setContentDescription(context.getString(AdminInfoStrings.activityInProgressDescription));
        } else {
            statusText.setText(context.getString(AdminInfoStrings.activityComplete));
            statusText.setTextColor(ThemeUtils.getThemeAttrColor(context, AdminInfoValues.statusCompleteColor));
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between states.
            statusBadge.setVisibility(View.INVISIBLE);
            setStatusIcon(statusDot, AdminInfoDrawables.activityStatusComplete, ThemeUtils.getThemeAttrColor(context, AdminInfoValues.statusCompleteColor));
            pendingAdminsDialog.setContentDescription(context.getString(AdminInfoStrings.activityCompleteDescription));
        }
    }

    protected void bindCategory(GenericCategoryEntity entity) {
        // A null entity or an empty Value counts as no category; what is displayed is Title, not
        // Value.
        if (entity == null || TextUtils.isEmpty(entity.Value)) {
            categoryText.setText("");
            RoverToolTipViewGroup.setToolTipText(categoryText, "");
            // The row is shown when there is no category and hidden when one exists, while
            // categoryText itself is made visible by bindNonPatient.
            categoryRow.setVisibility(View.VISIBLE);
        } else {
            categoryText.setText(entity.Title);
            RoverToolTipViewGroup.setToolTipText(categoryText, entity.Title);
            categoryRow.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flags; inactive is the only one read in this class, and it takes effect on
     * the next bindVisitTimes.
     */
    public void setRequiredFlags (boolean timesRequired, boolean bpas, boolean inactive) {
        this.timesRequired = timesRequired;
        this.checkingBpasBeforePump = bpas;
        this.inactive = inactive;
    }

    public void bindNonPatient(NonPatientAdminEntity nonPatient, SettingsEntity settingsEntity, boolean nonPatientOverlap, boolean drivingOverlap) {
        // Entity and settings fields are read directly, so both arguments must be non-null; the
        // final true is passed to the base driving-time binder, whereas VisitAdminBinder passes
        // false.
        bindDrivingTimes(nonPatient.sharedFields.drivingStartTime, nonPatient.sharedFields.drivingEndTime, settingsEntity.activityDrivingTimesRequired, true);
        bindMileage(nonPatient.sharedFields, settingsEntity.activityMileageRequired, nonPatientOverlap, drivingOverlap);
        bindVisitTimes(nonPatient, settingsEntity);
        commentsView.setVisibility(View.VISIBLE);
        categoryText.setVisibility(View.VISIBLE);
        bindComments(nonPatient.sharedFields.comments);
        bindPrePostTime(nonPatient.sharedFields.prePostTime);
        bindCategory(nonPatient.activityType);
    }
}
