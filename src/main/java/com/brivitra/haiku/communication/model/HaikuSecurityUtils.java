/*
 * Questions about the user's security points: whether the user has a point at all (the entry is
 * shown) or has it enabled. The providers a settings level answers them from: security points
 * read from a reply's settings (SecurityPoint_<name> = the access level's name), and the app's
 * own menu actions.
 */
package com.brivitra.haiku.communication.model;

import com.brivitra.communication.EpicSettings;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.MenuAction;
import com.brivitra.util.SecurityPoint;
import com.brivitra.util.provider.CopyableMenuActionProvider;
import com.brivitra.util.provider.CopyableSecurityPointProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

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

    /** The security points a reply's settings grant; a point they do not name is unavailable. */
    public static CopyableSecurityPointProvider createSecurityPointProvider(Map<String, String> settings) {
        return new SettingsSecurityPointProvider(settings);
    }

    private static final class SettingsSecurityPointProvider implements CopyableSecurityPointProvider, Serializable {
        private final HashMap<String, String> settings;

        SettingsSecurityPointProvider(Map<String, String> settings) {
            this.settings = settings == null ? new HashMap<>() : new HashMap<>(settings);
        }

        @Override
        public AccessLevel getAccessibility(SecurityPoint securityPoint) {
            String level = settings.get("SecurityPoint_" + securityPoint);
            for (AccessLevel value : AccessLevel.values()) {
                if (value.name().equals(level)) return value;
            }
            return AccessLevel.Unavailable;
        }

        @Override
        public CopyableSecurityPointProvider copy() {
            return new SettingsSecurityPointProvider(settings);
        }
    }

    /** The app's own menu actions are enabled; any other action is unavailable. */
    public static final class HaikuMenuActionProvider implements CopyableMenuActionProvider, Serializable {
        @Override
        public AccessLevel getAccessibility(MenuAction action) {
            return action instanceof HaikuMenuAction ? AccessLevel.Enabled : AccessLevel.Unavailable;
        }

        @Override
        public CopyableMenuActionProvider copy() {
            return new HaikuMenuActionProvider();
        }
    }
}
