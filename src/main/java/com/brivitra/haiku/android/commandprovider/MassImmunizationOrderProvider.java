/*
 * Lets a command launch the mass immunization order flow, but only from a host that is both a
 * Fragment and a WebViewHost. The fragment and the command parameters are passed on to
 * MassImmunizationOrderLauncher.
 */
package com.brivitra.haiku.android.commandprovider;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewHost;

import java.util.Map;

public final class MassImmunizationOrderProvider extends CommandProvider {
    private final boolean isSupportedHost(CommandProviderHost host) {
        return host instanceof Fragment && host instanceof WebViewHost;
    }

    @Override
    public boolean canHandle(Map<String, String> params, CommandProviderHost providerHost) {
        return isSupportedHost(providerHost);
    }

    @Override
    public void execute(Map<String, String> params, CommandProviderHost providerHost) {
        // Repeats the canHandle check and throws IllegalStateException, rather than failing later
        // at the Fragment cast.
        if(!isSupportedHost(providerHost)){
            throw new IllegalStateException("Cannot execute "
                    + MassImmunizationOrderProvider.class.getSimpleName()
                    + " if provider host is not an instance of "
                    + Fragment.class.getSimpleName()
                    + " and "
                    + WebViewHost.class.getSimpleName());
        }
        Fragment fragment = (Fragment) providerHost;
        MassImmunizationOrderLauncher.Companion.launch(fragment,params);
    }
}
