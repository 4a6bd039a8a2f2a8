/*
 * Supplies the navigation entry for user-level links. It gives the key "links",
 * NavigationScope.User, its own title and id, and UserLinksHostFragment as the screen, with the
 * same primary and secondary layouts as the patient links entry.
 */
package com.brivitra.links;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.BaseNavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class UserLinksNavigationDetails extends BaseNavigationDetails
{
	@Override
	public int getPrimaryLayoutResource()
	{
		return LayoutResources.primary;
	}

	@Override
	public AccessLevel getAccessLevel(ActivityRequirementsProvider capabilities)
	{
		// Access comes from the provider's answer for CustomReports, so for a given provider both
		// links entries are allowed or denied together.
		return capabilities.getAccessibility(HaikuSecurityPoint.CustomReports);
	}

	@Override
	public int getSecondaryLayoutResource()
	{
		return LayoutResources.secondary;
	}

	@Override
	public NavigationScope getNavigationScope()
	{
		return NavigationScope.User;
	}

	@Override
	public int getTitleResource()
	{
		return StringResources.userLinksTitle;
	}

	@Override
	public String getNavigationKey()
	{
		return "links";
	}

	@Override
	public Class<? extends Fragment> getFragmentClass()
	{
		return UserLinksHostFragment.class;
	}

	@Override
	public int getNavigationId()
	{
		return NavigationIds.userLinks;
	}

}
