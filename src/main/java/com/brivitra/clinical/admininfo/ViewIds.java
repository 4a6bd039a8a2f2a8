/*
 * View and menu item ids of the non-patient admin time page.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

/**
 * Ids are resolved at compile time, so renaming one of these resources breaks the build here.
 */
final class ViewIds
{
    /**
     * The field name differs from its resource, which is tos_text.
     */
    static final int activityTypeRow = R.id.tos_text;
    static final int adminActionsLayout = R.id.adminActionsLayout;
    static final int adminDetailsLayout = R.id.adminDetailsLayout;
    static final int encounterDetailsLayout = R.id.encounterDetailsLayout;
    static final int encounterDivider = R.id.encounterDivider;
    static final int encounterFrame = R.id.encounterFrame;
    static final int encounterTimesLayout = R.id.encounterTimesLayout;
    /**
     * Menu item ids, in the same R.id space as the view ids.
     */
    static final int menuClearDrivingTimes = R.id.menu_clear_driving_times;
    static final int menuClearVisitTimes = R.id.menu_clear_visit_times;
    /**
     * Points at the mileage_view resource.
     */
    static final int mileageRow = R.id.mileage_view;
    static final int patientHeaderFrame = R.id.patientHeaderFrame;
    static final int patientInfoLayout = R.id.patientInfoLayout;

    private ViewIds()
    {
    }
}
