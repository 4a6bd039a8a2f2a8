/*
 * Reads what a link into a patient's flowsheets asks for: the app's patient link
 * (see OpenPatientUriParser) whose activity is "flowsheets", with the query parameters "flt" (the
 * template to open), "context" (what the caller reports the use under) and "date" (the column's
 * time, yyyy-MM-dd'T'HH:mm local time).
 */
package com.brivitra.haiku.android.text;

import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DeepLinkParser {
    private DeepLinkParser() {
    }

    public static boolean isFlowsheetsLink(Uri uri) {
        return "flowsheets".equals(OpenPatientUriParser.getTargetEntryKey(uri));
    }

    /** The template's identifier, or null. */
    public static String getIdentifier(Uri uri) {
        return uri.getQueryParameter("flt");
    }

    /** The caller's context, or an empty string. */
    public static String getIntentContext(Uri uri) {
        String context = uri.getQueryParameter("context");
        return context == null ? "" : context;
    }

    /** The column's time, or null when the link gives none or one that does not read. */
    public static Date getDate(Uri uri) {
        String date = uri.getQueryParameter("date");
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
