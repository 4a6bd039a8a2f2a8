/*
 * A screen that takes the deep links push notifications bring while it is shown.
 */
package com.brivitra.pushnotifications;

import com.brivitra.pushnotifications.deeplink.DeepLink;

public interface PushListener {
    void onDeepLinkReceived(DeepLink deepLink);
}
