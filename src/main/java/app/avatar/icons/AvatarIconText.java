/*
 * Maps an AvatarIconType to a localized label, where each type owns a pair of strings and the
 * variant flag picks the second one.
 */
package app.avatar.icons;

import android.content.Context;

import com.brivitra.haiku.resources.flowsheets.AvatarIconType;

public class AvatarIconText {
    public static String getIconText(Context context, AvatarIconType type) {
        // Shorthand for the non-variant label.
        return getIconTextVariant(context, type, false);
    }
    public static String getIconTextVariant(Context context, AvatarIconType type, boolean variant) {
        switch (type) {
            case Airway:
                return context.getString(variant ? AvatarIconStrings.b : AvatarIconStrings.a);
            case Drain:
                return context.getString(variant ? AvatarIconStrings.d : AvatarIconStrings.c);
            case Line:
                return context.getString(variant ? AvatarIconStrings.f : AvatarIconStrings.e);
            case Misc:
                return context.getResources().getString(variant ? AvatarIconStrings.h : AvatarIconStrings.g);
            case Wound:
            // WoundWithTherapy shares the Wound label, although the icon tables give it an image
            // of its own.
            case WoundWithTherapy:
                return context.getString(variant ? AvatarIconStrings.l : AvatarIconStrings.k);
            case Therapy:
                return context.getResources().getString(variant ? AvatarIconStrings.n : AvatarIconStrings.m);
            // Any other type falls back to a shared pair of strings, and a null type throws
            // NullPointerException at the switch.
            default:
                return context.getString(variant ? AvatarIconStrings.j : AvatarIconStrings.i);
        }
    }
}
