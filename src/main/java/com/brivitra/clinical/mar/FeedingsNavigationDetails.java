/*
 * Describes the patient-scoped feedings navigation entry. It gives the title, one icon used
 * whether or not the entry is selected, the route name "feedings", and FeedingsMarFragment as the
 * screen the entry opens.
 */
package com.brivitra.clinical.mar;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class FeedingsNavigationDetails extends NavigationDetails {

    @Override
    public int getTitleResource() {
        return MarStrings.FEEDINGS_TITLE;
    }

    @Override
    public int getSelectedIconResource() {
        return AdminIconIds.FEEDINGS;
    }

    @Override
    public int getIconResource() {
        return AdminIconIds.FEEDINGS;
    }

    @Override
    public String getRouteName() {
        return "feedings";
    }

    @Override
    public NavigationScope getScope() {
        return NavigationScope.Patient;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return FeedingsMarFragment.class;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider provider) {
        // Access is decided by the provider for the Feedings security point, so this entry can be
        // allowed or denied apart from the MAR entry.
        return provider.getAccessibility(HaikuSecurityPoint.Feedings);
    }

}
