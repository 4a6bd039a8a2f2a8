/*
 * The activity theme and theme colours: applyTheme sets the app's theme on an activity before it
 * inflates anything (the app's resources hold one theme, AppTheme, for the Rover and the other
 * device types alike); getColor resolves a colour attribute of the context's theme.
 */
package shared.core.ui;

import android.app.Activity;
import android.content.Context;

import app.core.graphics.ColorUtils;

import com.brivitra.haiku.android.R;

public final class ThemeColors {
    private ThemeColors() {
    }

    public static void applyTheme(Activity activity, boolean useRover) {
        activity.setTheme(R.style.AppTheme);
    }

    public static int getColor(Context context, int attr) {
        return ColorUtils.getColor(context, attr);
    }
}
