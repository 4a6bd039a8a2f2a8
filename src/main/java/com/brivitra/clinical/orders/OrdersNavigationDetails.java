/*
 * Registers order entry ("orders") in the patient's menu: the launcher that opens the patient's
 * orders screen. Offered only by servers that file orders (FULL_ORDERING).
 */
package com.brivitra.clinical.orders;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationContext;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class OrdersNavigationDetails extends NavigationDetails {
    @Override
    public String getIdentifier() {
        return "orders";
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return OrdersLauncherFragment.class;
    }

    @Override
    public int getTitleResource() {
        return OrderStrings.orders_title;
    }

    @Override
    public NavigationContext getNavigationContext() {
        return NavigationContext.Patient;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider activityRequirementsProvider) {
        return activityRequirementsProvider.hasCapability(HaikuCapability.FULL_ORDERING) ? AccessLevel.Enabled : AccessLevel.Unavailable;
    }
}
