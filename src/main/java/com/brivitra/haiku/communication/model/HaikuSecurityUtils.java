/*
 * Questions about the user's security points: whether the user has a point at all (the entry is
 * shown) or has it enabled.
 */
package com.brivitra.haiku.communication.model;

import com.brivitra.communication.EpicSettings;
import com.brivitra.util.AccessLevel;

public final class HaikuSecurityUtils {
    private HaikuSecurityUtils() {
    }

    /** The point is enabled for the user. */
    public static boolean hasSecurityPoint(EpicSettings settings, HaikuSecurityPoint point) {
        return settings != null && settings.getAccessibility(point) == AccessLevel.Enabled;
    }

    public static boolean hasSecurity(EpicSettings settings, HaikuSecurityPoint point) {
        return hasSecurityPoint(settings, point);
    }

    /** The point is available to the user, enabled or not. */
    public static boolean hasAccess(EpicSettings settings, HaikuSecurityPoint point) {
        return settings != null && settings.getAccessibility(point) != AccessLevel.Unavailable;
    }
}
