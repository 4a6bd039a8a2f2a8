/*
 * Makes the intents that hand a phone number or other URI to another app: dialing (the dialer
 * opens with the number filled in), calling, and viewing a URI.
 */
package com.brivitra.haiku.android.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentFactory {
    private IntentFactory() {
    }

    public static Intent createIntent(Context context, String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public static Intent createDialIntent(Context context, String uri) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
    }

    public static Intent createCallIntent(Context context, String uri) {
        return new Intent(Intent.ACTION_CALL, Uri.parse(uri));
    }

    /** Opens the dialer with the number; from a context that is no activity it starts a new task. */
    public static void dial(Context context, String phoneNumber) {
        Intent intent = createDialIntent(context, "tel:" + phoneNumber);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
