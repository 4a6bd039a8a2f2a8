/*
 * Navigation entry for a patient-scoped blood screen hosted by BloodHostFragment. getAccessLevel
 * decides availability from a capability, a security point and the target platform, and
 * getDescriptionId swaps in disabled text when the entry is not enabled.
 */
package com.brivitra.clinical.blood;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.TargetPlatform;
import com.brivitra.clinical.blood.fragments.BloodHostFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.ActivityRequirementsProvider;

public class BloodNavigationDetails extends NavigationDetails
{
    @Override
    public int getDescriptionId(boolean isEnabled)
    {
        if (!isEnabled)
        {
            // Disabled entries use their own string; enabled ones keep the base description.
            return StringResources.disabledText;
        }
        return super.getDescriptionId(isEnabled);
    }

    @Override
    public com.brivitra.util.AccessLevel getAccessLevel(ActivityRequirementsProvider session)
    {
        // Without the BPAM_V2 capability the entry is Unavailable, whatever the security point
        // allows.
        if (!session.hasCapability(HaikuCapability.BPAM_V2))
        {
            return com.brivitra.util.AccessLevel.Unavailable;
        }
        else
        {
            com.brivitra.util.AccessLevel accessLevel = session.getAccessibility(HaikuSecurityPoint.Blood);
            boolean isOnRover = TargetPlatform.isOnRoverTargetPlatform();
            // An Unavailable security level, or a passing target platform check, returns the
            // security level unchanged; every other level becomes Disabled.
            if (accessLevel == com.brivitra.util.AccessLevel.Unavailable || isOnRover)
            {
                return accessLevel;
            }

            // Accessible but not on the Rover target platform: shown as disabled
            return com.brivitra.util.AccessLevel.Disabled;
        }
    }

    @Override
    public Class<? extends Fragment> getFragmentClass()
    {
        return BloodHostFragment.class;
    }

    @Override
    public NavigationScope getNavigationScope()
    {
        return NavigationScope.Patient;
    }

    @Override
    public String getKey()
    {
        return "blood";
    }

    @Override
    public int getSelectedIconId()
    {
        // The selected and unselected states use the same drawable.
        return BloodDrawableIds.drawableBadge;
    }

    @Override
    public int getIconId()
    {
        return BloodDrawableIds.drawableBadge;
    }

    @Override
    public int getTitleId()
    {
        return StringResources.title;
    }
}
