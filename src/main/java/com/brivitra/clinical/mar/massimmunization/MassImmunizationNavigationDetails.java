/*
 * Registers the mass immunization screen with navigation as a patient-scoped route named
 * "massimmunization" that opens ImmunizationMarFragment. Access is gated by the MassImmunization
 * security point, and the base class reads the title, icon and description resources from the
 * getters here.
 */
package com.brivitra.clinical.mar.massimmunization;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetailsBase;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public final class MassImmunizationNavigationDetails extends NavigationDetailsBase {
    @Override
    public String getRouteName() {
        return "massimmunization";
    }

    @Override
    public NavigationScope getScope() {
        return NavigationScope.Patient;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider requirementsProvider) {
        // The level comes straight from the provider for this security point, with no local check
        // added, so the route gets whatever level the provider reports.
        return requirementsProvider.getAccessibility(HaikuSecurityPoint.MassImmunization);
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return ImmunizationMarFragment.class;
    }

    @Override
    public int getTitleResId() {
        return MarStrings.mass_immunization;
    }

    @Override
    public int getIconResId() {
        return AdminIconIds.mass_immunization;
    }

    @Override
    public int getDescriptionResId() {
        return MarStrings.mass_immunization;
    }
}
