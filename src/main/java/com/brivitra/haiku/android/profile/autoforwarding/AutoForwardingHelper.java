/*
 * The signed-in user's chat auto-forwarding: whether a forward is on, and the user's forward kept
 * with the settings for screens that show it later.
 */
package com.brivitra.haiku.android.profile.autoforwarding;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.profile.command.LoadUserProfile;

public final class AutoForwardingHelper {
    private LoadUserProfile.AutoForwardInfo saved;

    public static boolean isActive(LoadUserProfile.AutoForwardInfo info) {
        return info != null && info.getIsActive();
    }

    public static void saveAutoForwardInfo(LoadUserProfile.AutoForwardInfo info, EpicSettings settings) {
        settings.sharedObject(AutoForwardingHelper.class).saved = info;
    }

    public static LoadUserProfile.AutoForwardInfo loadAutoForwardInfo(EpicSettings settings) {
        return settings == null ? null : settings.sharedObject(AutoForwardingHelper.class).saved;
    }
}
