/*
 * Opens the settings activity from an intent made by createIntent with the flag true. It then
 * inspects the platform PreferenceFragment in the content frame through the framework fragment
 * manager, not the support one. The version summary must equal AppEnvironment's version, two more
 * keys must exist, and both server fields must be disabled.
 */
package com.brivitra.haiku.android.infrastructure.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceFragment;

import app.core.environment.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen opens with its preferences, the server fields locked when asked. */
@RunWith(RobolectricTestRunner.class)
public class HaikuPrefsActivityTest {
    @Test
    public void theSettingsScreenShowsItsPreferences() {
        HaikuPrefsActivity activity = Robolectric.buildActivity(HaikuPrefsActivity.class,
                HaikuPrefsActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();

        // The cast throws ClassCastException if the content frame holds anything other than a
        // platform PreferenceFragment.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals(AppEnvironment.getInstance().getVersion(),
                fragment.findPreference("infoVersion").getSummary());
        assertNotNull(fragment.findPreference("infoInstallId"));
        assertNotNull(fragment.findPreference("prefUseDoximity"));
        // With the flag true, neither the server field nor the path field can be edited.
        assertFalse(fragment.findPreference("prefServer").isEnabled());
        assertFalse(fragment.findPreference("prefPath").isEnabled());
    }
}
