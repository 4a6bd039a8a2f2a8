/*
 * A link the server names in the user's settings (such as "voipDialerLink"): open looks its
 * address up under that name and opens it like an integration link; an unset link does nothing.
 */
package com.brivitra.haiku.android.links;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.common.IntegrationLinks;

public final class Link {
    private Link() {
    }

    public static void open(String name, EpicHostActivity activity) {
        EpicSettings settings = activity.getEpicSettings();
        if (settings != null) {
            IntegrationLinks.open(settings.getSetting(name), activity);
        }
    }
}
