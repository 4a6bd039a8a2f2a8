/*
 * Answers whether features are available, and can be copied for another context.
 */
package com.brivitra.util.provider;

import com.brivitra.util.AccessLevel;
import com.brivitra.util.Feature;

import java.util.Map;

public interface CopyableSettingsProvider {
    AccessLevel getAccessibility(Feature feature);

    void updateFeatures(Map<String, String> featureSettings);

    CopyableSettingsProvider copy();
}
