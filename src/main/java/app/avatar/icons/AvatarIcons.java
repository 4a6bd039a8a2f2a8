/*
 * Maps each AvatarIconType to a bitmap decoded from the app's resources, using two parallel
 * tables: getIconBitmap reads the primary set of drawables and getIconBitmapAlt reads the
 * alternate set. Both switches list the same seven types and send every other type to a fallback
 * image, so adding a type means editing both switches together. Nothing is cached, and every call
 * decodes a fresh Bitmap.
 */
package app.avatar.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivitra.haiku.resources.flowsheets.AvatarIconType;

public class AvatarIcons {
    /**
     * Decodes anew on each call, so a caller that draws repeatedly should keep the returned
     * bitmap. A null type throws NullPointerException at the switch, because switching on an enum
     * reads its ordinal.
     */
    public static Bitmap getIconBitmap(Context context, AvatarIconType type) {
        switch (type) {
            case Airway:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.a);
            case Drain:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.c);
            case Line:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.e);
            case Wound:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.m);
            case Misc:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.g);
            case Therapy:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.i);
            case WoundWithTherapy:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.o);
            default:
                // Any constant not named above lands here instead of failing.
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.k);
        }
    }
    /**
     * Same case order as getIconBitmap, with each type mapped to its counterpart in the alternate
     * set.
     */
    public static Bitmap getIconBitmapAlt(Context context, AvatarIconType type) {
        switch (type) {
            case Airway:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.b);
            case Drain:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.d);
            case Line:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.f);
            case Wound:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.n);
            case Misc:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.h);
            case Therapy:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.j);
            case WoundWithTherapy:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.p);
            default:
                return BitmapFactory.decodeResource(context.getResources(), AvatarIconDrawables.l);
        }
    }
}
