/*
 * Answers feature-availability queries from a string map of settings plus a version string, and
 * can merge in new settings or produce an independent copy.
 */
package com.brivitra.util;

import com.brivitra.util.provider.CopyableSettingsProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class BasicSettingsProvider implements CopyableSettingsProvider, Serializable {
    private static final String FEATURE_KEY_FORMAT = "Feature_%s";
    private static final String FEATURE_ENABLED_VALUE = "1";

    private final HashMap<String,String> _settings;
    private final String _version;

    /**
     * Copies the given map, so later changes to the caller's map are not seen here; a null map
     * yields an empty one.
     */
    public BasicSettingsProvider(Map<String, String> settings, String version) {
        _settings = settings != null
                ? new HashMap<>(settings)
                : new HashMap<String, String>();
        _version = version;
    }

    @Override
    public AccessLevel getAccessibility(Feature feature) {
        // A feature counts as enabled when its key, formatted as Feature_<key>, maps exactly to
        // "1"; otherwise, when the feature has a minimum server version, the result comes from
        // compareVersions on _version and that minimum.
        String settingValue = _settings.get(String.format(FEATURE_KEY_FORMAT, feature.getKey()));
        boolean result = (settingValue!= null && settingValue.equals(FEATURE_ENABLED_VALUE));
        if (!result && feature.getMinimumServerVersion() != null) {
            result = VersionUtils.compareVersions(_version,feature.getMinimumServerVersion())<=0;
        }
        return result
            ? AccessLevel.Enabled
            : AccessLevel.Unavailable;
    }

    @Override
    public void updateFeatures(Map<String, String> featureSettings) {
        if (featureSettings != null)
            this._settings.putAll(featureSettings);
    }

    @Override
    public BasicSettingsProvider copy() {
        return new BasicSettingsProvider(_settings,_version);
    }
}
