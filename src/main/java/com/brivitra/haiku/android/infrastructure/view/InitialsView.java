/*
 * A chat user's picture: the initials on a circle whose colour follows the user's colour key (grey
 * without one), or the user's photo.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.brivitra.haiku.android.profile.UserInitialsView;

/**
 * Draws a user's picture either as initials on a filled circle or as a photo set as the view's
 * background. The circle's colour is picked from five fixed colours by the colour key's hash, so
 * the same key always gets the same colour.
 */
public class InitialsView extends UserInitialsView {
    private static final int[] KEY_COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A, 0xFFAD1457, 0xFFEF6C00};
    private static final int NO_KEY_COLOR = 0xFF757575;

    public InitialsView(Context context) {
        super(context);
    }

    public InitialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitials(String initials, String colorKey) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Math.abs keeps the index in 0 to 4 even for a negative hash: a hash of -7 leaves
        // remainder -2, giving index 2.
        circle.setColor(colorKey == null ? NO_KEY_COLOR : KEY_COLORS[Math.abs(colorKey.hashCode() % KEY_COLORS.length)]);
        setBackground(circle);
        // Null initials are shown as empty text.
        setInitialsText(initials == null ? "" : initials);
    }

    public void setImage(Bitmap photo) {
        setBackground(new BitmapDrawable(getResources(), photo));
        // The initials are cleared so their text is not drawn over the photo.
        clearInitials();
    }
}
