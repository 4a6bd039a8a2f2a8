/*
 * The app's server configuration: the environment the app talks to, built from the server
 * settings (prefServer, prefPath, prefUseHTTPS in the default shared preferences) on every call,
 * so a change on the settings screen applies at once. updateServer checks the settings give a
 * valid URL. The environment's guid is its address, so offline accounts and stored keys stay
 * apart per server.
 */
package com.brivitra.haiku.android.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.config.ConfigNode;
import app.config.Environment;

import shared.core.environment.AnalyticsHelper;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class AppConfiguration
{
    private final Context context;
    private final AnalyticsHelper analyticsHelper = new AnalyticsHelper();

    public AppConfiguration(Context context)
    {
        this.context = context;
    }

    private static String buildAddress(String server, String path, boolean useHTTPS) throws MalformedURLException
    {
        String address = (useHTTPS ? "https://" : "http://") + server.trim();
        if (!TextUtils.isEmpty(path))
        {
            address += path.startsWith("/") ? path : "/" + path;
        }
        // Throws for an address that is no URL, such as a server name with a space.
        try
        {
            return new URI(address).toURL().toString();
        }
        catch (URISyntaxException | IllegalArgumentException e)
        {
            throw new MalformedURLException(e.getMessage());
        }
    }

    public void updateServer(String server, String path, boolean useHTTPS) throws MalformedURLException
    {
        if (server != null)
        {
            buildAddress(server, path, useHTTPS);
        }
    }

    /** The environment of the server settings, or null when no (valid) server is set. */
    public Environment getCurrentEnvironment()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String server = prefs.getString("prefServer", null);
        if (TextUtils.isEmpty(server))
        {
            return null;
        }
        String address;
        try
        {
            address = buildAddress(server, prefs.getString("prefPath", "").trim(), prefs.getBoolean("prefUseHTTPS", true));
        }
        catch (MalformedURLException e)
        {
            return null;
        }
        Environment environment = new Environment();
        environment.configure(address, server.trim(), address, address);
        return environment;
    }

    public Environment getEnvironment()
    {
        return getCurrentEnvironment();
    }

    public Environment getSelectedEnvironment()
    {
        return getCurrentEnvironment();
    }

    public ConfigNode getSelectedNode()
    {
        return getCurrentEnvironment();
    }

    public List<Environment> getEnvironments()
    {
        List<Environment> environments = new ArrayList<>();
        Environment environment = getCurrentEnvironment();
        if (environment != null)
        {
            environments.add(environment);
        }
        return environments;
    }

    public Environment findEnvironment(String guid)
    {
        for (Environment environment : getEnvironments())
        {
            if (environment.findByGuid(guid) != null)
            {
                return environment;
            }
        }
        return null;
    }

    public boolean hasEnvironment(String guid)
    {
        return findEnvironment(guid) != null;
    }

    public AnalyticsHelper getAnalyticsHelper()
    {
        return analyticsHelper;
    }
}
