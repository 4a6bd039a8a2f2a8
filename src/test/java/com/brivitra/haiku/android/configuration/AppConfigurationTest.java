/*
 * Checks that the app's current environment is built from the stored server preferences, rebuilt
 * on each call and never cached. The test writes the preferences directly, reads the environment
 * back through the same configuration object, and checks that a server name which cannot form a
 * URL is refused.
 */
package com.brivitra.haiku.android.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import app.config.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.MalformedURLException;

/** The environment the app talks to comes from its server settings. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest {
    @Test
    public void serverSettingsGiveTheEnvironment() throws Exception {
        // A fresh application has no server preferences, so there is no current environment and
        // the list of environments is empty.
        Context context = RuntimeEnvironment.getApplication();
        AppConfiguration configuration = new AppConfiguration(context);
        assertNull(configuration.getCurrentEnvironment());
        assertTrue(configuration.getEnvironments().isEmpty());

        // The same configuration object sees these values afterwards, so it reads the preferences
        // on each call; commit() writes synchronously, so the next read sees the new values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefServer", "127.0.0.1:8080").putString("prefPath", " app ")
                .putBoolean("prefUseHTTPS", false).commit();
        Environment environment = configuration.getCurrentEnvironment();
        assertEquals("http://127.0.0.1:8080/app/", environment.getUrl().toString());
        assertEquals("127.0.0.1:8080", environment.getName());
        // An environment is looked up by its guid; any other key, such as "other", is not found.
        assertTrue(configuration.hasEnvironment(environment.getGuid()));
        assertFalse(configuration.hasEnvironment("other"));

        // HTTPS is the default.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("prefUseHTTPS").commit();
        // With the HTTPS flag removed rather than set false, the same server and path switch to
        // the https scheme.
        assertEquals("https://127.0.0.1:8080/app/", configuration.getCurrentEnvironment().getUrl().toString());
    }

    @Test
    public void serverNameThatIsNoAddressIsRefused() {
        AppConfiguration configuration = new AppConfiguration(RuntimeEnvironment.getApplication());
        // updateServer rejects a host containing a space with MalformedURLException before
        // anything is stored.
        try {
            configuration.updateServer("bad host", "", false);
            fail("accepted a server name with a space");
        } catch (MalformedURLException expected) {
        }
        // Writing the bad name straight into preferences bypasses updateServer; reading it back
        // must then yield no environment rather than throw.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefServer", "bad host").commit();
        assertNull(configuration.getCurrentEnvironment());
    }
}
