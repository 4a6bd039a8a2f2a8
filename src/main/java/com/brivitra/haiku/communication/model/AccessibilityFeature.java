/*
 * Features the server switches on by a setting (Feature_<key>, e.g. Feature_ROVER_FLOWSHEETS_CASCADING);
 * EpicSettings#getAccessibility answers for them.
 */
package com.brivitra.haiku.communication.model;

import com.brivitra.util.Feature;

public enum AccessibilityFeature implements Feature {
    RoverFlowsheetsCascading("ROVER_FLOWSHEETS_CASCADING"),
    RoverFlowsheetsSTEF("ROVER_FLOWSHEETS_STEF"),
    RoverWoundImageLinkingFeature("ROVER_WOUND_IMAGE_LINKING_FEATURE");

    private final String key;

    AccessibilityFeature(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /** Only the setting switches these on. */
    @Override
    public String getMinimumServerVersion() {
        return null;
    }
}
