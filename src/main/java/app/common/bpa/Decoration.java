/*
 * The set of decoration icons the user's settings choose for empty or neutral states (the MAR's
 * empty due list shows the neutral one).
 */
package app.common.bpa;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.brivitra.rover.R;

public final class Decoration {

    private final int neutralIcon;

    public Decoration(int neutralIcon) {
        this.neutralIcon = neutralIcon;
    }

    /** The default set. */
    public static Decoration standard() {
        return new Decoration(R.drawable.decoration_neutral);
    }

    /**
     * The set's neutral icon; {@code ownCopy} gives a copy whose state is not shared with other users.
     */
    public static Drawable getNeutralDecoration(Context context, Decoration decoration, boolean ownCopy) {
        Drawable drawable = ContextCompat.getDrawable(context, decoration.neutralIcon);
        return ownCopy && drawable != null ? drawable.mutate() : drawable;
    }
}
