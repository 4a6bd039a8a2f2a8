/*
 * Points server URLs at the host the app runs against when it is hosted: the scheme, host and port
 * are replaced by those of the URL in the system property "brivitra.host.url", path and query kept.
 */
package com.brivitra.util;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlRewriter {
    public static final String HOST_PROPERTY = "brivitra.host.url";

    private UrlRewriter() {
    }

    public static URL getHost() {
        final String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.length() == 0) {
            return null;
        }
        try {
            return new URL(host);
        }
        catch (MalformedURLException e) {
            return null;
        }
    }

    // A null URL, or no host to point at, gives the URL unchanged.
    public static URL rewrite(URL url) {
        final URL host = getHost();
        if (url == null || host == null) {
            return url;
        }
        try {
            return new URL(host.getProtocol(), host.getHost(), host.getPort(), url.getFile());
        }
        catch (MalformedURLException e) {
            return url;
        }
    }
}
