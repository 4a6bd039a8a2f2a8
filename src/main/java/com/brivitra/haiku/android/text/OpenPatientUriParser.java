/*
 * Builds the app's own links and the intents that open them. A link is
 * <scheme>://launch/patient/<patient id>/visit/<encounter id>[/activity/<menu key>] for a patient's
 * chart, or <scheme>://launch/<menu key> for a user-level screen; the scheme is the app's package.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import java.io.Serializable;
import java.util.List;

public final class OpenPatientUriParser {
    private static final String HOST = "launch";

    private OpenPatientUriParser() {
    }

    /** What a patient screen is asked to do on opening, beside the page it opens. */
    public static class Options implements Serializable {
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
     * A patient link that opens the entry's page, for the patient and (when given) encounter; the
     * opening source and the extras travel as query parameters.
     */
    public static Uri buildUri(MenuEntry entry, String patientId, String encounterId, OpenPatientSource source, Bundle extras) {
        Uri.Builder builder = launch().appendPath("patient").appendPath(patientId);
        if (encounterId != null && !encounterId.isEmpty()) {
            builder.appendPath("visit").appendPath(encounterId);
        }
        if (entry != null && entry.getKey() != null) {
            builder.appendPath("activity").appendPath(entry.getKey());
        }
        if (source != null) {
            builder.appendQueryParameter("source", source.name());
        }
        if (extras != null) {
            for (String key : extras.keySet()) {
                builder.appendQueryParameter(key, String.valueOf(extras.get(key)));
            }
        }
        return builder.build();
    }

    /**
     * The patient id of a patient link, or null for any other link.
     */
    public static String getPatientId(Uri uri) {
        return segmentAfter(uri, "patient");
    }

    /**
     * The patient id and encounter id (empty when the link names none) of a patient link, or null
     * for any other link.
     */
    public static Pair<String, String> parsePatientIds(Uri uri) {
        String patientId = getPatientId(uri);
        if (patientId == null) {
            return null;
        }
        String encounterId = segmentAfter(uri, "visit");
        return new Pair<>(patientId, encounterId != null ? encounterId : "");
    }

    /**
     * The opening source a link carries, or the fallback when it carries none.
     */
    public static OpenPatientSource parseOpenPatientSource(Uri uri, OpenPatientSource fallback) {
        String source = uri != null && uri.isHierarchical() ? uri.getQueryParameter("source") : null;
        if (source != null) {
            for (OpenPatientSource value : OpenPatientSource.values()) {
                if (value.name().equals(source)) {
                    return value;
                }
            }
        }
        return fallback;
    }

    /**
     * The menu key of the page a link opens (its activity part), or null when it names none.
     */
    public static String getTargetEntryKey(Uri uri) {
        return segmentAfter(uri, "activity");
    }

    private static String segmentAfter(Uri uri, String name) {
        if (uri == null || !getUriScheme().equals(uri.getScheme()) || !HOST.equals(uri.getAuthority())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        int index = segments.indexOf(name);
        return index >= 0 && index + 1 < segments.size() ? segments.get(index + 1) : null;
    }

    /**
     * The intent that opens the link in this app, or null when no screen of the app takes it.
     */
    public static Intent resolveIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /**
     * Opens the patient's (and when given the encounter's) link on the entry's page; false when no
     * screen of the app takes it.
     */
    public static boolean openWithMenuEntry(Context context, MenuEntry entry, String patientId, String encounterId, OpenPatientSource source, Bundle extras) {
        Intent intent = resolveIntent(context, buildUri(entry, patientId, encounterId, source, extras));
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** Opens the patient's link on the patient screen's own first page. */
    public static boolean openWithoutMenuEntry(Context context, String patientId, String encounterId, OpenPatientSource source) {
        return openWithMenuEntry(context, null, patientId, encounterId, source, null);
    }

    /** Opens the link in this app; false when no screen of the app takes it. */
    public static boolean navigate(Context context, Uri uri) {
        Intent intent = resolveIntent(context, uri);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * The value of a query parameter of the link, or null (also for a null or opaque link).
     */
    public static String getParameter(Uri uri, String name) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(name);
    }

    /**
     * The same link without the query parameter.
     */
    public static Uri removeParameter(Uri uri, String name) {
        if (uri == null || uri.isOpaque()) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String value : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        return builder.build();
    }
}
