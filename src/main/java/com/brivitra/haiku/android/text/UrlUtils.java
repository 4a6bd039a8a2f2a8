/*
 * Reads the query of a link: the part after '?' and its decoded name=value pairs.
 */
package com.brivitra.haiku.android.text;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * The text after the first '?', without a '#' fragment; null when there is none.
     */
    public static String extractQuery(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        String query = url.substring(start + 1);
        int end = query.indexOf('#');
        return end < 0 ? query : query.substring(0, end);
    }

    /**
     * The pairs of a query such as {@code a=1&b=x%20y}; a name without '=' has an empty value.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Uri.decode(name), Uri.decode(value));
        }
        return params;
    }
}
