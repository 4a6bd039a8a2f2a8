/*
 * Describes the patient-scoped MAR navigation entry. It gives the MAR title, one icon used whether
 * or not the entry is selected, the route name "mar", and MARHostFragment as the screen the entry
 * opens.
 */
package com.brivitra.clinical.mar;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class MARNavigationDetails extends NavigationDetails {

    @Override
    public int getTitleResource() {
        return MarStrings.MAR_TITLE;
    }

    @Override
    public int getSelectedIconResource() {
        return AdminIconIds.MAR;
    }

    @Override
    public int getIconResource() {
        return AdminIconIds.MAR;
    }

    @Override
    public String getRouteName() {
        return "mar";
    }

    @Override
    public NavigationScope getScope() {
        return NavigationScope.Patient;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return MARHostFragment.class;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider provider) {
        // Access is decided by the provider for the MAR security point, separately from the
        // Feedings entry's point.
        return provider.getAccessibility(HaikuSecurityPoint.MAR);
    }

}
