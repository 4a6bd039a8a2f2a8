/*
 * Navigation details of the patient's admin time page (MenuEntry.AdminInfo, key "admininfo"): the
 * visit admin info of the open encounter (VisitAdminInfoFragment), in the patient's chart, for
 * users with TimeLog access. A scanned NFC tag of the open patient deep-links here.
 */
package com.brivitra.clinical.admininfo;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class AdminInfoNavigationDetails extends NavigationDetails
{
    @Override
    public NavigationScope getNavigationScope()
    {
        return NavigationScope.Patient;
    }

    @Override
    public int getTitleId()
    {
        return AdminInfoStrings.visitHeader;
    }

    @Override
    public int getIconId()
    {
        return AdminInfoDrawables.visitStatusPending;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider requirementsProvider)
    {
        return requirementsProvider.getAccessibility(HaikuSecurityPoint.TimeLog);
    }

    @Override
    public Class<? extends Fragment> getFragmentClass()
    {
        return VisitAdminInfoFragment.class;
    }

    @Override
    public String getNavigationKey()
    {
        return "admininfo";
    }
}
