/*
 * Wraps a provider created by reflection from the class name of a ProviderType and forwards both
 * calls to it, doing nothing when it could not be created.
 */
package com.brivitra.haiku.android.commandprovider;

import java.util.Map;

public class ClassNameProvider extends CommandProvider {

    private CommandProvider provider;

    public ClassNameProvider() {}

    public ClassNameProvider(ProviderType providerName) {
        try {
            // Any failure, such as a missing class, no accessible no-argument constructor, or a
            // class that is not a CommandProvider, leaves provider null. canHandle then returns
            // false and execute does nothing.
            provider = (CommandProvider) Class.forName(providerName.getProviderClassName()).newInstance();
        } catch (Exception e) {
            // Do Nothing - we tried...
            provider = null;
        }
    }

    @Override
    public boolean canHandle(Map<String, String> commandParameters, CommandProviderHost providerHost)
    {
        if(provider == null)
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
            provider.execute(commandParameters, providerHost);
        }
    }

}
