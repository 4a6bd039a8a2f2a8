/*
 * What a screen that launched break-the-glass (BreakTheGlassLauncher) hears: completed when access
 * is granted, dismissed when it is refused, cancelled by the user, failed with a command's error.
 */
package com.brivitra.haiku.android.infrastructure.btg;

import com.brivitra.communication.CommandError;

public final class BreakTheGlassController {
    private BreakTheGlassController() {
    }

    public interface Listener {
        void onBreakTheGlassCompleted();

        void onBreakTheGlassDismissed();

        void onBreakTheGlassCancelled();

        void onBreakTheGlassFailed(CommandError error);
    }
}
