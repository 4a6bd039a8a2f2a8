/*
 * Tints the chat views' backgrounds with a colour resolved from the theme.
 */
package com.brivitra.clinical.securechat.conversation;

import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public final class ViewTints {

    private ViewTints() {
    }

    public static void tintBackground(View view, int color) {
        DrawableCompat.setTint(view.getBackground(), color);
    }
}
