/*
 * Registers the order inquiry screen for patient-context navigation, supplying its identifier,
 * host fragment, icon, menu icon and title and deciding whether it is offered. Access is computed
 * only when asked, from the requirements provider passed in.
 */
package com.brivitra.clinical.lab.orderinquiry;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.AppDrawables;
import app.resource.ids.AppStrings;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationContext;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

public class OrderInquiryNavigationDetails extends NavigationDetails
{
    @Override
    public String getIdentifier()
    {
        return "orderinquiry";
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return OrderInquiryHostFragment.class;
    }

    @Override
    public int getIconResource() {
        return AppDrawables.order_inquiry_icon;
    }

    @Override
    public int getMenuIconResource() { return AppDrawables.order_inquiry_icon; }

    @Override
    public int getTitleResource() {
        return AppStrings.order_inquiry_title;
    }

    @Override
    public NavigationContext getNavigationContext() {
        return NavigationContext.Patient;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider activityRequirementsProvider) {
        // The phlebotomy capability is checked before security is consulted; without it the screen
        // is unavailable whatever the security point would grant.
        if (!activityRequirementsProvider.hasCapability(HaikuCapability.LAB_ANDROID_PHLEBOTOMY)) {
            return AccessLevel.Unavailable;
        }

        // With the capability present, the access level is exactly what the OrderInquiry security
        // point reports.
        return activityRequirementsProvider.getAccessibility(HaikuSecurityPoint.OrderInquiry);
    }

}
