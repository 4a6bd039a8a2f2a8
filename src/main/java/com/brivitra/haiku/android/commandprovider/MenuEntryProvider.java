/*
 * Runs a command through the provider of a menu entry. It does so only when that entry is enabled
 * for the current settings and supports the menu context of the host's activity.
 */
package com.brivitra.haiku.android.commandprovider;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationCategory;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.util.AccessLevel;

import java.util.Map;

public class MenuEntryProvider extends CommandProvider
{
    private MenuEntry menuEntry;
    private CommandProvider provider;

    public MenuEntryProvider(MenuEntry menuEntry)
    {
        this.menuEntry = menuEntry;
        // Resolved once here; an entry without details leaves it null, which makes canHandle false
        // and execute a no-op.
        provider = menuEntry.getDetails() != null ? menuEntry.getDetails().getCommandProvider() : null;
    }

    @Override
    public boolean canHandle(Map<String, String> commandParameters, CommandProviderHost providerHost)
    {
        NavigationDetails menuEntryDetails = menuEntry.getDetails();
        // An activity implementing PatientContext means the patient menu; any other activity means
        // the user menu.
        NavigationCategory menuContext = providerHost.getActivity() instanceof PatientContext ? NavigationCategory.Patient : NavigationCategory.User;

        if(menuEntryDetails == null || provider == null)
        {
            return false;
        }
        EpicSettings epicSettings = providerHost.getEpicSettings();

        // menu for entry should be accessible
        if(menuEntry.getAccessibility(epicSettings) != AccessLevel.Enabled)
        {
            // Any access level other than AccessLevel.Enabled rejects the command.
            return false;
        }

        // menu entry should be supported in current menu context
        if(!menuEntryDetails.getSupportedContexts().contains(menuContext))
        {
            return false;
        }

        return provider.canHandle(commandParameters, providerHost);
    }

    @Override
    public void execute(Map<String, String> commandParameters, CommandProviderHost providerHost)
    {
        if(provider != null)
        {
            // execute does not repeat the accessibility and context checks, so those checks hold
            // only when canHandle was called first.
            provider.execute(commandParameters, providerHost);
        }
    }
}
