/*
 * Tints a view's background drawable with the given colour (a plain colour when it has none).
 */
package com.brivitra.clinical.securechat.conversation;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

final class BackgroundTinter {
    private BackgroundTinter() {
    }

    static void tint(View view, int color) {
        if (view.getBackground() == null) {
            view.setBackgroundColor(color);
        } else {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }
}
