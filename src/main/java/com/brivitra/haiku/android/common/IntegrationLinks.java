/*
 * Opens an integration link the server generated (GenerateIntegrationLink) in the app that handles
 * its address; without one the user is told by a toast.
 */
package com.brivitra.haiku.android.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public final class IntegrationLinks {
    private IntegrationLinks() {
    }

    public static void open(String link, Activity activity) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, link, Toast.LENGTH_LONG).show();
        }
    }
}
