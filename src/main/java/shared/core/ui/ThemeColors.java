/*
 * The activity theme and theme colours: applyTheme sets the theme the user selected (the home
 * drawer's theme settings save it in the app's preferences) on an activity before it inflates
 * anything, AppTheme when none is selected (the app's resources hold one theme, AppTheme, for the
 * Rover and the other device types alike); getColor resolves a colour attribute of the context's
 * theme.
 */
package shared.core.ui;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import app.core.graphics.ColorUtils;

import com.brivitra.haiku.android.R;

public final class ThemeColors {
    private static final String SELECTED_THEME = "SelectedTheme";
    private static final int[] THEMES = {R.style.AppTheme};

    private ThemeColors() {
    }

    public static void applyTheme(Activity activity, boolean useRover) {
        activity.setTheme(getSelectedTheme(activity));
    }

    /**
     * The themes the user can select.
     */
    public static int[] getThemes() {
        return THEMES.clone();
    }

    /**
     * The selected theme, saved by its name so that it holds across builds.
     */
    public static int getSelectedTheme(Context context) {
        String selected = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_THEME, null);
        for (int theme : THEMES) {
            if (context.getResources().getResourceEntryName(theme).equals(selected)) {
                return theme;
            }
        }
        return R.style.AppTheme;
    }

    public static void setSelectedTheme(Context context, int theme) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SELECTED_THEME, context.getResources().getResourceEntryName(theme)).apply();
    }

    public static int getColor(Context context, int attr) {
        return ColorUtils.getColor(context, attr);
    }
}
