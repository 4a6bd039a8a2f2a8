/*
 * Whether the signed-in user's profile is restricted: a user whose settings give none of the
 * user-level screens (the home drawer's own entries) works with a restricted home screen and
 * menu.
 */
package com.brivitra.haiku.android.profile;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;

public final class ProfileAccess {
    private ProfileAccess() {
    }

    public static boolean isRestricted(EpicSettings settings) {
        return settings == null || MenuEntry.getAccessibleMenus(settings, false).isEmpty();
    }
}
