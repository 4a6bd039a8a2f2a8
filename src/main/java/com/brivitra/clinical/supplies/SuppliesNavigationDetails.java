/*
 * Registers the supplies screen with the navigation framework. Access is decided by the
 * SupplyDocumentation security point, and the entry opens SuppliesHostFragment under patient
 * scope, keyed by the identifier "supplies".
 */
package com.brivitra.clinical.supplies;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class SuppliesNavigationDetails extends NavigationDetails {

    @Override
    public AccessLevel getAccessibility(ActivityRequirementsProvider activityRequirementsProvider) {
        // The access level comes wholly from the requirements provider; no other check is made
        // here.
        return activityRequirementsProvider.getAccessibility(HaikuSecurityPoint.SupplyDocumentation);
    }

    @Override
    public String getIdentifier() {
        return "supplies";
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return SuppliesHostFragment.class;
    }

    @Override
    public int getTitleResId() {
        // Title and subtitle return the same string resource ID.
        return ProcedureSearchAdapter.supplies;
    }

    @Override
    public int getSubtitleResId() {
        return ProcedureSearchAdapter.supplies;
    }

    @Override
    public int getIconResId() {
        return SupplyStrings.supplies;
    }

    @Override
    public NavigationScope getScope() {
        return NavigationScope.Patient;
    }
}
