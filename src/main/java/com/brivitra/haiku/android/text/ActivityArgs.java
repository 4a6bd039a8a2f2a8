/*
 * Carries a page's arguments to an activity as the intent's plain extras, so an intent built with
 * putExtras reads back the same way.
 */
package com.brivitra.haiku.android.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityArgs {
    private ActivityArgs() {}

    public static void attach(Context context, Intent intent, Bundle args) {
        intent.putExtras(args);
    }

    public static Bundle extract(Context context, Intent intent) {
        return intent == null ? null : intent.getExtras();
    }
}
