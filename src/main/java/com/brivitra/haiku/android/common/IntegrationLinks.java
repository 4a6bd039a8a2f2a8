/*
 * Opens an integration link the server generated for the user, in the app that handles it.
 */
package com.brivitra.haiku.android.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class IntegrationLinks {
    private IntegrationLinks() {
    }

    public static void open(String link, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
