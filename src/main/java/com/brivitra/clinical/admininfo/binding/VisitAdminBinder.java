/*
 * Fills the shared admin-info layout for a patient visit and adds address, phone and contact rows
 * to what the AdminInfoBinder base provides. bindVisit does the full bind in this order: address
 * and phone tint, driving times, mileage, visit times and status, then comments, pre/post time and
 * category. That last group is gated by the showDetails and showCategory flags. bindVisitAdmin
 * refreshes only the driving and visit times. setFlags stores the flags these methods read, so it
 * must run before bindVisit for the gating and inactive coloring to apply. The contact row is
 * driven separately by the enable, disable, text and visibility methods.
 */
package com.brivitra.clinical.admininfo.binding;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.admininfo.AdminInfoColors;
import com.brivitra.clinical.admininfo.AdminInfoDrawables;
import com.brivitra.clinical.admininfo.AdminInfoIds;
import com.brivitra.clinical.admininfo.AdminInfoStrings;
import com.brivitra.clinical.admininfo.AdminInfoValues;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.resources.admininfo.AddressEntity;
import com.brivitra.haiku.resources.admininfo.PhoneEntity;
import com.brivitra.haiku.resources.admininfo.SettingsEntity;
import com.brivitra.haiku.resources.admininfo.VisitAdminEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;

import androidx.appcompat.widget.ThemeUtils;

public class VisitAdminBinder extends AdminInfoBinder {

    /**
     * Holds the view found by AdminInfoIds.addressIcon; it is tinted to match whether an address
     * exists.
     */
    private final ImageView photoIcon;
    private final TextView addressText;
    private final ImageView phoneIcon;
    private final TextView phoneText;
    private final ImageView contactIcon;
    private final TextView contactText;
    private final LinearLayout contactLayout;

    /**
     * Set only by setFlags and read only by bindVisit, where they decide which detail sections get
     * rebound.
     */
    private boolean showCategory;
    private boolean showDetails;

    /**
     * Views are looked up once here and reused by every bind, so the inflated layout must contain
     * all of these ids.
     */
    public VisitAdminBinder(View v, Context c, DateFormatter dateFormatter) {
        super(v, c, dateFormatter);

        photoIcon = (ImageView)v.findViewById(AdminInfoIds.addressIcon);
        addressText = (TextView)v.findViewById(AdminInfoIds.addressText);
        phoneIcon = (ImageView)v.findViewById(AdminInfoIds.phoneIcon);
        phoneText = (TextView)v.findViewById(AdminInfoIds.phoneText);
        contactIcon = (ImageView)v.findViewById(AdminInfoIds.contactIcon);
        contactText = (TextView)v.findViewById(AdminInfoIds.contactText);
        contactLayout = (LinearLayout)v.findViewById(AdminInfoIds.contactLayout);

        ((TextView)v.findViewById(AdminInfoIds.headerTitle)).setText(AdminInfoStrings.visitHeader);
    }

    /**
     * Only tints the icons and text colors, grey when the display string is empty and the active
     * color otherwise; it never sets the address or phone text. Both entities must be non-null,
     * and the tooltips always carry fixed strings rather than the values.
     */
    private void bindAddressAndPhone(AddressEntity addressEntity, PhoneEntity phoneEntity) {

        String address = addressEntity.fullDisplay;
        String phone = phoneEntity.fullDisplay;

        if (TextUtils.isEmpty(address)) {
            // SRC_ATOP keeps the icon's shape and alpha but replaces its color with the tint.
            photoIcon.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(AdminInfoColors.disabledText), PorterDuff.Mode.SRC_ATOP));
            addressText.setTextColor(context.getResources().getColor(AdminInfoColors.disabledText));
        } else {
            photoIcon.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getThemeAttrColor(context, AdminInfoValues.iconActiveColor), PorterDuff.Mode.SRC_ATOP));
            addressText.setTextColor(ThemeUtils.getThemeAttrColor(context, AdminInfoValues.iconActiveColor));
        }
        RoverToolTipViewGroup.setToolTipText(addressText, context.getString(AdminInfoStrings.addressToolTip));

        if (TextUtils.isEmpty(phone)) {
            phoneIcon.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(AdminInfoColors.disabledText), PorterDuff.Mode.SRC_ATOP));
            phoneText.setTextColor(context.getResources().getColor(AdminInfoColors.disabledText));
        } else {
            phoneIcon.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getThemeAttrColor(context, AdminInfoValues.iconActiveColor), PorterDuff.Mode.SRC_ATOP));
            phoneText.setTextColor(ThemeUtils.getThemeAttrColor(context, AdminInfoValues.iconActiveColor));
        }
        RoverToolTipViewGroup.setToolTipText(phoneText, context.getString(AdminInfoStrings.phoneToolTip));
    }

    /**
     * Derives the same three-state status as the non-patient binder, but here
     * encounterTimesRequired alone governs each missing indicator. A recorded start time does not
     * make the end time required. Example: setting false, start present, end empty leaves the "- -
     * : - -" placeholder visible with no missing indicator.
     */
    private void bindVisitTimes(VisitAdminEntity entity, SettingsEntity settingsEntity) {
        String startTimeString = formatTime(entity.sharedFields.visitStartTime);
        String endTimeString = formatTime(entity.sharedFields.visitEndTime);

        boolean encounterTimesRequired = settingsEntity.encounterTimesRequired;

        // Visibility is reset first so indicators from a previous bind do not carry over.
        startTimeText.setVisibility(View.VISIBLE);
        endTimeText.setVisibility(View.VISIBLE);
        startTimeMissing.setVisibility(View.GONE);
        endTimeMissing.setVisibility(View.GONE);

        if (TextUtils.isEmpty(startTimeString)) {
            startTimeText.setText("- - : - -");
            if (encounterTimesRequired) {
                startTimeMissing.setVisibility(View.VISIBLE);
                startTimeText.setVisibility(View.GONE);
            }
        } else {
            startTimeText.setText(startTimeString);
            startTimeMissing.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(endTimeString)) {
            endTimeText.setText("- - : - -");
            if (encounterTimesRequired) {
                endTimeMissing.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.GONE);
            }
        } else {
            endTimeText.setText(endTimeString);
            endTimeMissing.setVisibility(View.GONE);
        }

        // Shared by the not-started and in-progress branches and greyed when inactive; the
        // complete branch always uses the complete color.
        int color;
        if (inactive) {
            color = context.getResources().getColor(AdminInfoColors.disabledText);
        } else {
            color = ThemeUtils.getThemeAttrColor(context, AdminInfoValues.statusPendingColor);
        }

        // Start is checked before end, so an end time with no start still reads as not started.
        if (startTimeString.isEmpty()) {
            statusText.setText(context.getString(AdminInfoStrings.visitNotStarted));
            statusText.setTextColor(color);
            setBadgeColor(statusBadge, color);
            setStatusIcon(statusDot, AdminInfoDrawables.visitStatusPending, color);
            pendingAdminsDialog.setContentDescription(context.getString(AdminInfoStrings.visitNotStartedDescription));
        } else if (endTimeString.isEmpty()) {
            statusText.setText(context.getString(AdminInfoStrings.visitInProgress));
            statusText.setTextColor(color);
            setBadgeAlternateColor(statusBadge, color);
            // The dot uses the fixed in-progress color even when inactive greys the text and
            // badge.
            setStatusIcon(statusDot, AdminInfoDrawables.visitStatusPending, context.getResources().getColor(AdminInfoColors.statusInProgress));
            pendingAdminsDialog.setContentDescription(context.getString(AdminInfoStrings.visitInProgressDescription));
        } else {
            statusText.setText(context.getString(AdminInfoStrings.visitComplete));
            statusText.setTextColor(ThemeUtils.getThemeAttrColor(context, AdminInfoValues.statusCompleteColor));
            // INVISIBLE keeps the badge's space so the status row does not shift.
            statusBadge.setVisibility(View.INVISIBLE);
            setStatusIcon(statusDot, AdminInfoDrawables.visitStatusComplete, ThemeUtils.getThemeAttrColor(context, AdminInfoValues.statusCompleteColor));
            pendingAdminsDialog.setContentDescription(context.getString(AdminInfoStrings.visitCompleteDescription));
        }
    }

    /**
     * Refreshes only driving times (required flag from encounterDrivingTimesRequired) and the
     * visit times with status. Address, mileage, comments and category keep whatever the last
     * bindVisit set.
     */
    public void bindVisitAdmin(VisitAdminEntity visitAdmin, SettingsEntity settings){

        bindDrivingTimes(visitAdmin.sharedFields.drivingStartTime, visitAdmin.sharedFields.drivingEndTime, settings.encounterDrivingTimesRequired, false);
        bindVisitTimes(visitAdmin, settings);
    }

    /**
     * Greys the contact icon and text and stops the row from receiving clicks; enableContact
     * reverses all three steps.
     */
    public void disableContact() {
        contactIcon.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(AdminInfoColors.disabledText), PorterDuff.Mode.SRC_ATOP));
        contactText.setTextColor(context.getResources().getColor(AdminInfoColors.disabledText));
        contactLayout.setClickable(false);
    }

    public void enableContact() {
        contactIcon.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getThemeAttrColor(context, AdminInfoValues.iconActiveColor), PorterDuff.Mode.SRC_ATOP));
        contactText.setTextColor(ThemeUtils.getThemeAttrColor(context, AdminInfoValues.iconActiveColor));
        contactLayout.setClickable(true);
    }

    /**
     * The tooltip mirrors the displayed text, so both change together.
     */
    public void setContactText(String text) {
        contactText.setText(text);
        RoverToolTipViewGroup.setToolTipText(contactText, text);
    }

    /**
     * Expects one of the View constants VISIBLE, INVISIBLE or GONE.
     */
    public void setContactVisibility(int visibility) {
        contactLayout.setVisibility(visibility);
    }

    /**
     * Only stores values; nothing is redrawn until the next bindVisit reads them.
     */
    public void setFlags(boolean timesRequired, boolean bpas, boolean inactive, boolean showCategory, boolean showDetails) {
        this.timesRequired = timesRequired;
        this.checkingBpasBeforePump = bpas;
        this.inactive = inactive;
        this.showCategory = showCategory;
        this.showDetails = showDetails;
    }

    /**
     * With no category, the row is shown only when encounterTypeOfServiceRequired is true. It is
     * hidden whenever a category exists. Example: null entity with the setting false leaves the
     * row GONE and the text empty.
     */
    protected void bindCategory(GenericCategoryEntity entity, SettingsEntity settings) {
        if (entity == null || TextUtils.isEmpty(entity.Value)) {
            categoryText.setText("");
            RoverToolTipViewGroup.setToolTipText(categoryText, "");
            // Only show if required
            if (settings.encounterTypeOfServiceRequired) {
                categoryRow.setVisibility(View.VISIBLE);
            } else {
                categoryRow.setVisibility(View.GONE);
            }
        } else {
            categoryText.setText(entity.Title);
            RoverToolTipViewGroup.setToolTipText(categoryText, entity.Title);
            categoryRow.setVisibility(View.GONE);
        }
    }

    public void bindVisit(VisitAdminEntity visitAdmin, SettingsEntity settingsEntity, AddressEntity addressEntity, PhoneEntity phoneEntity, GenericCategoryEntity categoryEntity, boolean visitOverlap, boolean drivingOverlap) {
        bindAddressAndPhone(addressEntity, phoneEntity);
        bindDrivingTimes(visitAdmin.sharedFields.drivingStartTime, visitAdmin.sharedFields.drivingEndTime, settingsEntity.encounterDrivingTimesRequired, false);
        bindMileage(visitAdmin.sharedFields, settingsEntity.encounterMileageRequired, visitOverlap, drivingOverlap);
        bindVisitTimes(visitAdmin, settingsEntity);
        // Both are made visible first; the showDetails check below may hide comments again.
        commentsView.setVisibility(View.VISIBLE);
        categoryText.setVisibility(View.VISIBLE);

        // With showDetails false, comments, pre/post time and category are not rebound at all, so
        // they keep whatever an earlier bind left.
        if (!showDetails) {
            commentsView.setVisibility(View.GONE);
        }
        else {
            if (!showCategory) {
                // marRefreshNeeded is only ever hidden here, never shown, so it stays hidden until
                // other code changes it.
                marRefreshNeeded.setVisibility(View.GONE);
            }
            bindComments(visitAdmin.sharedFields.comments);
            bindPrePostTime(visitAdmin.sharedFields.prePostTime);

            if (showCategory) {
                bindCategory(categoryEntity, settingsEntity);
            }
        }
    }
}
