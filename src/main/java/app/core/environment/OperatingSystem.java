/*
 * The operating system the app runs on.
 */
package app.core.environment;

import android.os.Build;

public final class OperatingSystem {
    public String getName() {
        return "Android";
    }

    public String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
