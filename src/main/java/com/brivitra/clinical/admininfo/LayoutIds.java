/*
 * Layout resource ids of the admin info screens.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

public final class LayoutIds
{
    public static final int dialog_comments = R.layout.dialog_comments;
    public static final int dialog_prepost_time = R.layout.dialog_prepost_time;
    public static final int visit_admin_info = R.layout.visit_admin_info;
    /** The non-patient admin time page shows the visit page's layout without its patient and encounter parts. */
    public static final int nonPatientAdminInfo = R.layout.visit_admin_info;

    private LayoutIds()
    {
    }
}
