/*
 * The SignalR subscription over which a native two-factor step hears the push answer; its host
 * keeps at most one.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

import android.content.Context;

import com.brivitra.haiku.android.signalR.SignalRSubscriber;

public class Native2FASubscriber extends SignalRSubscriber {
    public Native2FASubscriber(Context context, String serviceUrl, String accessToken) {
        super(context, serviceUrl, accessToken);
    }
}
