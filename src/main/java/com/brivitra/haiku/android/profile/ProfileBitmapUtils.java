/*
 * Turns a profile photo into the drawable shown behind a user's initials: rounded corners, or a
 * circle.
 */
package com.brivitra.haiku.android.profile;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class ProfileBitmapUtils {
    private ProfileBitmapUtils() {
    }

    public static RoundedBitmapDrawable createRoundedDrawable(Context context, Bitmap bitmap, boolean circular) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        if (circular) {
            drawable.setCircular(true);
        } else {
            drawable.setCornerRadius(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f);
        }
        return drawable;
    }
}
