/*
 * The application's responder strategy: a resource error that trying again won't mend is shown to
 * the user as a short message.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceResponderStrategy;

import java.util.Locale;

public class ResponderStrategyImpl implements ResourceResponderStrategy {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Locale locale;

    public ResponderStrategyImpl(Context context) {
        // Keeps the application context rather than the caller's. A message posted later then does
        // not depend on a screen that may already be gone.
        this.context = context.getApplicationContext();
    }

    @Override
    public void respond(Identifier identifier, final ResourceError error) {
        // Nothing is shown for an error that is retryable or has no message.
        if (error.isRetryable() || error.getMessage() == null) {
            return;
        }
        // Posted to the main looper because respond may run on any thread, and a Toast needs a
        // thread with a looper.
        mainHandler.post(() -> Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show());
    }

    @Override
    public void updateLocale(Locale locale) {
        this.locale = locale;
    }
}
