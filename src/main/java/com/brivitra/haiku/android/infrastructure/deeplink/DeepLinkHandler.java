/*
 * The deep link the app was started with, kept until a screen acts on it: getInstance gives the
 * pending handler (null when there is none), clearUri forgets its link once read.
 */
package com.brivitra.haiku.android.infrastructure.deeplink;

import android.net.Uri;

public final class DeepLinkHandler {
    private static DeepLinkHandler instance;
    private Uri uri;

    public DeepLinkHandler(Uri uri) {
        this.uri = uri;
    }

    public static synchronized DeepLinkHandler getInstance() {
        return instance;
    }

    public static synchronized void setInstance(DeepLinkHandler handler) {
        instance = handler;
    }

    public Uri getUri() {
        return uri;
    }

    public void clearUri() {
        uri = null;
    }
}
