/*
 * Registers the flowsheets tool as a patient-scoped navigation entry. It supplies its key, sort
 * position, title, icon and host fragment class, a command provider that is created anew on each
 * call, and an access level that comes from the flowsheets security point.
 */
package com.brivitra.clinical.flowsheets;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.commandprovider.CommandProvider;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

/**
 * Navigation details for the flowsheets tool.
 */
public class FlowsheetsNavigationDetails extends NavigationDetails
{
    @Override
    public NavigationScope getScope()
    {
        return NavigationScope.Patient;
    }

    @Override
    public String getKey()
    {
        return "flowsheets";
    }

    @Override
    public int getSortOrder()
    {
        // Zero is this entry's position among navigation entries; how ties are ordered depends on
        // the caller.
        return 0;
    }

    @Override
    public int getTitleResId()
    {
        return FlowsheetsStrings.flowsheetsTitle;
    }

    @Override
    public int getIconResId()
    {
        return FlowsheetResourceIds2.flowsheetsIcon;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass()
    {
        return FlowsheetsHostFragment.class;
    }

    @Override
    public CommandProvider getCommandProvider()
    {
        // A new provider is returned on each call, so callers do not share its state.
        return new FlowsheetTemplateCommand();
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider activityRequirementsProvider)
    {
        // Whether the tool is offered depends entirely on the accessibility reported for
        // HaikuSecurityPoint.Flowsheets.
        return activityRequirementsProvider.getAccessibility(HaikuSecurityPoint.Flowsheets);
    }
}
