/*
 * Lets the "editContactTypeLink" command open the contact type choice for the host's patient and
 * encounter, but only from a host that is both a Fragment and a WebViewBrowserListener. The command
 * parameters carry the allowed contact types on to EditContactTypeFragment.
 */
package com.brivitra.haiku.android.solberen;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.commandprovider.CommandProvider;
import com.brivitra.haiku.android.commandprovider.CommandProviderHost;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowserListener;

import java.util.Map;

public final class EditContactTypeProvider extends CommandProvider {
    private boolean isSupportedHost(CommandProviderHost host) {
        return host instanceof Fragment && host instanceof WebViewBrowserListener;
    }

    @Override
    public boolean canHandle(Map<String, String> params, CommandProviderHost providerHost) {
        return isSupportedHost(providerHost);
    }

    @Override
    public void execute(Map<String, String> params, CommandProviderHost providerHost) {
        if (!isSupportedHost(providerHost)) {
            throw new IllegalStateException("Cannot execute "
                    + EditContactTypeProvider.class.getSimpleName()
                    + " if provider host is not an instance of "
                    + Fragment.class.getSimpleName()
                    + " and "
                    + WebViewBrowserListener.class.getSimpleName());
        }
        EditContactTypeFragment.show((Fragment & WebViewBrowserListener) providerHost, providerHost.getPatientID(),
                providerHost.getEncounterDAT(), params);
    }
}
