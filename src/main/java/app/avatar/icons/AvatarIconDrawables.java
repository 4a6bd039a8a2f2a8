/*
 * Drawable ids of the avatar icons (a pair per icon type: icon and alternate).
 */
package app.avatar.icons;

import com.brivitra.rover.R;

/**
 * Holds 16 drawable resource ids, a through p. Each field is set to the drawable whose resource
 * name ends in the same letter, so its value can be passed wherever an Android drawable id is
 * taken.
 */
public final class AvatarIconDrawables {
    public static final int a = R.drawable.avatar_icon_a;
    public static final int b = R.drawable.avatar_icon_b;
    public static final int c = R.drawable.avatar_icon_c;
    public static final int d = R.drawable.avatar_icon_d;
    public static final int e = R.drawable.avatar_icon_e;
    public static final int f = R.drawable.avatar_icon_f;
    public static final int g = R.drawable.avatar_icon_g;
    public static final int h = R.drawable.avatar_icon_h;
    public static final int i = R.drawable.avatar_icon_i;
    public static final int j = R.drawable.avatar_icon_j;
    public static final int k = R.drawable.avatar_icon_k;
    public static final int l = R.drawable.avatar_icon_l;
    public static final int m = R.drawable.avatar_icon_m;
    public static final int n = R.drawable.avatar_icon_n;
    public static final int o = R.drawable.avatar_icon_o;
    /**
     * The letters o and p have a drawable here but no matching constant in AvatarIconStrings,
     * which stops at n.
     */
    public static final int p = R.drawable.avatar_icon_p;
}
