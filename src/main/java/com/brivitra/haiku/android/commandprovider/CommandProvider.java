/*
 * Defines the contract for command handlers: canHandle tells whether a provider can run for the
 * given parameters and host, and execute runs it. CommandType names each command and holds one
 * provider instance. That instance is created when the enum is initialized and shared by every use
 * of the command.
 */
package com.brivitra.haiku.android.commandprovider;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.CreateCamProvider;
import com.brivitra.haiku.android.solberen.EditContactTypeProvider;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.UrlUtils;
import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

import java.util.Map;

public abstract class CommandProvider
{
    public abstract boolean canHandle(Map<String, String> commandParameters, CommandProviderHost providerHost);

    public abstract void execute(Map<String, String> commandParameters, CommandProviderHost providerHost);

    /**
     * Runs a command link tapped in a page (ecmd:?EpicCommmand=<command name>&<its parameters>) through
     * the provider of the CommandType its command names, when that provider can handle it for the
     * page. Returns false for any other link.
     */
    public static boolean runLink(String url, CommandProviderHost providerHost)
    {
        if (!TextHelper.startsWithIgnoreCase(url, "ecmd:"))
        {
            return false;
        }
        Map<String, String> parameters = UrlUtils.parseQuery(UrlUtils.extractQuery(url));
        CommandType type = EnumUtils.findByValue(CommandType.class, parameters.get("EpicCommmand"));
        CommandProvider provider = type != null ? type.getCommandProvider() : null;
        if (provider != null && provider.canHandle(parameters, providerHost))
        {
            provider.execute(parameters, providerHost);
        }
        return true;
    }

    /**
     * Returns the host's fragment or its nearest ancestor of type androidx.fragment.app.DialogFragment, or
     * null when neither the fragment nor any parent is one. The cast throws ClassCastException if
     * getFragmentHost returns something other than a Fragment.
     */
    protected final Fragment findFragmentActivity(CommandProviderHost providerHost)
    {
        // walk up the parent fragments looking for one of type c_2
        Fragment fragment = (Fragment)providerHost.getFragmentHost();
        while (fragment != null)
        {
            if (fragment instanceof androidx.fragment.app.DialogFragment)
            {
                return fragment;
            }
            fragment = fragment.getParentFragment();
        }
        return null;
    }

    /**
     * Enum defining all types of commands and their providers
     */
    public enum CommandType implements ValueHolder<String> {

        /**
         * Has an empty name and a null provider, so getCommandProvider can return null.
         */
        @Deprecated
        Legacy("", null),

        Flowsheets("flowsheets", new MenuEntryProvider(MenuEntry.Flowsheets)),
        JumpTo("jumpto", new JumpToProvider()),
        /**
         * ClassNameProvider resolves its class when the enum initializes; if that fails, the
         * command stays listed but canHandle returns false.
         */
        LabLinkHandler("lab", new ClassNameProvider(ProviderType.LabLinkHandler)),
        WbsMediaLink("wbsMediaLink", new StringResources()),
        IbCommand("ibcommand", new ClassNameProvider(ProviderType.InBasketHandler)),
		Maps("maps", new MapsProvider()),
        CreateCam("camBtnLink", new CreateCamProvider(false)),
        CreateGroupCam("groupCamBtnLink", new CreateCamProvider(true)),
        UpdateDebugSetting("updateDebugSetting", new UpdateDebugSettingProvider()),
        EditContactType("editContactTypeLink", new EditContactTypeProvider()),
        CreateMassImmunizationOrder("createMassImmunizationOrder", new MassImmunizationOrderProvider()),
        EditDemographics("editDemographics", new ClassNameProvider(ProviderType.EditDemographics));


        private final String _commandName;
        /**
         * Not final, but assigned only in the constructor.
         */
        private CommandProvider _commandProvider;

        CommandType(final String commandName, CommandProvider commandProvider)
        {
            this._commandName = commandName;
            this._commandProvider = commandProvider;
        }


        public CommandProvider getCommandProvider()
        {
            return _commandProvider;
        }

        @Override
        public String getValue()
        {
            return _commandName;
        }
    }
}
