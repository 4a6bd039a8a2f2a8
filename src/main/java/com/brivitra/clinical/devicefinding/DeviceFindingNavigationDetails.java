/*
 * Describes the device-finding page for navigation: its title and icons, the fixed identifier
 * string, the fragment class to instantiate, and the user navigation context. Nothing here holds
 * state, and each getter returns a constant except the access level.
 */
package com.brivitra.clinical.devicefinding;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationContext;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class DeviceFindingNavigationDetails extends NavigationDetails
{
    @Override
    public int getTitleResId() { return StringResources.deviceFindingTitle; }

    @Override
    public NavigationContext getNavigationContext() { return NavigationContext.User; }

    @Override
    public int getNavigationIconResId() { return DrawableResources.deviceFindingIcon; }

    @Override
    public int getIconResId() { return DrawableResources.deviceFindingIcon; }

    @Override
    public String getIdentifier() { return "devicefinding"; }

    @Override
    public Class<? extends Fragment> getFragmentClass() { return DeviceFindingFragment.class; }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider activityRequirementsProvider)
    {
        // Access is not decided here; the level the provider reports for the DeviceFinding
        // security point is returned as it is.
        return activityRequirementsProvider.getAccessibility(HaikuSecurityPoint.DeviceFinding);
    }
}
