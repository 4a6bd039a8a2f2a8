/*
 * Registers the brain screen as a patient-category navigation item. It supplies a fixed key, the
 * same icon for the selected and unselected states, a title, BrainHostFragment as the host, and an
 * access level read from the Brain security point.
 */
package com.brivitra.clinical.brain;

import android.os.Build;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationCategory;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationItemDetails;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.ActivityRequirementsProvider;
import com.brivitra.util.AccessLevel;

public final class BrainNavigationDetails extends NavigationItemDetails
{
    /**
     * Gets the string key used to reference this navigation item.
     */
    @Override
    public String getKey()
    {
        return "brain";
    }

    @Override
    public int getIconId()
    {
        return BrainDrawable.ic_brain;
    }

    @Override
    public int getSelectedIconId()
    {
        // Uses the same drawable as getIconId, so selecting the item does not change its icon.
        return BrainDrawable.ic_brain;
    }

    @Override
    public int getTitleId()
    {
        return BrainStrings.brain_title;
    }

    /**
     * @return
     * The fragment to use to host this navigation item.
     */
    @Override
    public Class<? extends Fragment> getFragmentClass()
    {
        return BrainFragment2.class;
    }

    /**
     * Gets a tag used to identify the Activity used to present this fragment.
     */
    @Override
    public String getActivityName()
    {
        return "BrainActivityName";
    }

    /**
     * Gets the {@link NavigationCategory} representing this item.
     */
    @Override
    public NavigationCategory getCategory()
    {
        return NavigationCategory.Patient;
    }

    /**
     * Retrieves the accessibility rules for this item based on the provided provider.
     *
     * @param provider The provider of activity requirements.
     * @return A value determining the level of access.
     */
    @Override
    public AccessLevel getAccessLevel(final ActivityRequirementsProvider provider)
    {
        // Only Enabled is downgraded on old platforms; any other level from the provider is
        // returned unchanged. Example: Enabled on API 19 becomes Disabled, while Enabled on API 21
        // stays Enabled.
        AccessLevel accessibility = provider.getAccessibility(HaikuSecurityPoint.Brain);
        //brain requires Android API 21. If below, just disable
        if(accessibility == AccessLevel.Enabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            accessibility = AccessLevel.Disabled;
        }
        return accessibility;

    }
}
