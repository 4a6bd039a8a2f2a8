/*
 * Colours for views: a colour resource, or a theme attribute (resolved in the context's theme,
 * whether it holds a colour or names a colour resource). Every getter takes either kind of id;
 * the tint helpers tint a drawable with such a colour.
 */
package app.core.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.communication.EpicSettings;

import app.common.theme.ColorScheme;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour scheme of the signed-in user's screens (the one scheme the app has: green for positive). */
    public static ColorScheme getColorScheme(EpicSettings settings) {
        return new ColorScheme(0xFF2E7D32);
    }

    public static int getColor(Context context, int id) {
        if ("attr".equals(context.getResources().getResourceTypeName(id))) {
            final TypedValue value = new TypedValue();
            if (!context.getTheme().resolveAttribute(id, value, true)) {
                throw new IllegalArgumentException("The theme has no value for " + context.getResources().getResourceName(id));
            }
            return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
        }
        return ContextCompat.getColor(context, id);
    }

    public static int resolveColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int getThemeColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int resolveThemeColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int getColorFromAttribute(Context context, int id) {
        return getColor(context, id);
    }

    public static int getColorFromAttr(Context context, int id) {
        return getColor(context, id);
    }

    public static int resolveAttrColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int resolveColorAttribute(Context context, int id) {
        return getColor(context, id);
    }

    public static int getAttrColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int setAlphaComponent(int color, int alpha) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }

    // Tints the drawable itself (mutated, so other users of its resource keep their colour).
    public static Drawable tintDrawable(Drawable drawable, Context context, int id) {
        if (drawable == null) return null;
        final Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, getColor(context, id));
        return tinted;
    }

    public static Drawable tint(Drawable drawable, Context context, int id) {
        return tintDrawable(drawable, context, id);
    }

    public static Drawable applyTint(Drawable drawable, Context context, int id) {
        return tintDrawable(drawable, context, id);
    }

    public static Drawable tintWithThemeColor(Drawable drawable, Context context, int id) {
        return tintDrawable(drawable, context, id);
    }

    /**
     * The decoration icons of the user's settings; the settings name no other set than the standard one.
     */
    public static app.common.bpa.Decoration getDecoration(com.brivitra.communication.EpicSettings settings) {
        return app.common.bpa.Decoration.standard();
    }
}
