/*
 * Builds the app's own links and the intents that open them. A link is
 * <scheme>://launch/patient/<patient id>/visit/<encounter id>[/activity/<menu key>] for a patient's
 * chart, or <scheme>://launch/<menu key> for a user-level screen; the scheme is the app's package.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.haiku.android.MenuEntry;

public final class OpenPatientUriParser {
    private static final String HOST = "launch";

    private OpenPatientUriParser() {
    }

    public static String getUriScheme() {
        return "com.brivitra.rover";
    }

    private static Uri.Builder launch() {
        return new Uri.Builder().scheme(getUriScheme()).authority(HOST);
    }

    public static Uri uriFor(MenuEntry entry) {
        Uri.Builder builder = launch();
        if (entry.getKey() != null) {
            builder.appendPath(entry.getKey());
        }
        return builder.build();
    }

    public static Uri patientUri(String patientId, String encounterId) {
        return launch().appendPath("patient").appendPath(patientId).appendPath("visit").appendPath(encounterId).build();
    }

    /**
     * The intent that opens the link in this app, or null when no screen of the app takes it.
     */
    public static Intent resolveIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
