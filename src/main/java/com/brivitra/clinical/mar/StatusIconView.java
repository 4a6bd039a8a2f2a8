/*
 * Shows a horizontal row of status icons for a medication, rebuilt on each update from the
 * medication's list of status images for one admin. Each icon is tinted with the normal tint, or
 * with the alert tint when admin instructions are still unviewed. Each icon also gets a tooltip
 * titled with the medication name and describing that icon for the given admin and session.
 */
package com.brivitra.clinical.mar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.clinical.mar.display.ImageListHelper;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ImageList;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TooltipBuilder;
import app.core.graphics.ColorUtils;

import java.util.List;

public class StatusIconView extends LinearLayout {

    public StatusIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalOrientation();
    }

    private void setHorizontalOrientation() {
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * True only for the admin-instructions image while the medication reports its instructions as
     * not yet viewed; this choice selects the alert tint.
     */
    private boolean needsViewedIndicator(ImageList name, Medication state) {
        return name == ImageList.AdminInstructions && !state.isAdminInstructionsViewed();
    }

    /**
     * The expanded flag goes straight to the medication, which decides which status images make up
     * the row.
     */
    public void updateStatusIcons(boolean isExpanded, Admin admin, Medication med, MARSession session) {
        // set status icons
        // get the list of icons
        List<ImageList> iconList = med.assembleCompleteListOfStatusImages(isExpanded, admin);

        // Get normal and alert icon color
        int normalTint = ColorUtils.getColor(getContext(), MarColorIds.PRIMARY_TINT);
        int alertTint = ColorUtils.getColor(getContext(), MarColorIds.ALERT_TINT);

        // add each icon to status icon view
        if (iconList != null) {
            // Old icons are removed before new ones are added, so repeated calls do not stack
            // duplicate icons.
            this.removeAllViews();

            for (ImageList name : iconList) {
                // get a reference to the icon to modify
                ImageView icon = new ImageView(getContext());

                // Set icon picture
                icon.setImageResource(ImageListHelper.getImageResource(name, admin));

                // set icon color
                if (needsViewedIndicator(name, med)) {
                    icon.setColorFilter(new PorterDuffColorFilter(alertTint, PorterDuff.Mode.SRC_ATOP));
                } else {
                    icon.setColorFilter(new PorterDuffColorFilter(normalTint, PorterDuff.Mode.SRC_ATOP));
                }

                // add to the view group
                this.addView(icon);

                // Set tooltip
                TooltipBuilder buildTooltip = new TooltipBuilder(getContext());
                buildTooltip.setTitle(med.getName());
                buildTooltip.setDescription(ImageListHelper.getImageDescription(name, med, admin, session, getContext()));

                // The tooltip is attached after the icon is added, one builder per icon, so each
                // icon describes only its own status.
                RoverToolTipViewGroup.setToolTip(icon, buildTooltip);
            }
        }
    }

}
