/*
 * Holds the deep link that waits to be routed once a patient screen can take it; the patient
 * activity clears it when it has handled the link.
 */
package com.brivitra.haiku.android.infrastructure.navigation;

import com.brivitra.pushnotifications.deeplink.DeepLink;

public final class DeepLinkRouter {
    private static DeepLink pendingDeepLink;

    private DeepLinkRouter() {
    }

    public static synchronized void setPendingDeepLink(DeepLink deepLink) {
        pendingDeepLink = deepLink;
    }
}
