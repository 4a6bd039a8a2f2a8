/*
 * Supplies the navigation entry for links shown within a patient. It gives the key "patientlinks",
 * its own title and id, the NavigationScope.Patient scope, the shared layouts, and
 * PatientLinksHostFragment as the screen to open. It matches UserLinksNavigationDetails except for
 * the scope, key, title, id and fragment.
 */
package com.brivitra.links;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.BaseNavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class PatientLinksNavigationDetails extends BaseNavigationDetails
{
	@Override
	public int getPrimaryLayoutResource()
	{
		return LayoutResources.primary;
	}

	@Override
	public AccessLevel getAccessLevel(ActivityRequirementsProvider capabilities)
	{
		// Access is delegated to the provider's answer for the CustomReports security point, the
		// same point the user-level links entry checks.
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
		return NavigationScope.Patient;
	}

	@Override
	public int getTitleResource()
	{
		return StringResources.patientLinksTitle;
	}

	@Override
	public String getNavigationKey()
	{
		return "patientlinks";
	}

	@Override
	public Class<? extends Fragment> getFragmentClass()
	{
		return PatientLinksHostFragment.class;
	}

	@Override
	public int getNavigationId()
	{
		return NavigationIds.patientLinks;
	}

}
