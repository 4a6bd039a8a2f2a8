/*
 * String ids of the avatar icon labels (a pair per icon type).
 */
package app.avatar.icons;

import com.brivitra.rover.R;

/**
 * Holds 14 string resource ids, a through n, each pointing at the avatarIconText string with the
 * same letter suffix; resolve them with getString on a context or setText on a view.
 */
public final class AvatarIconStrings {
    public static final int a = R.string.avatarIconText_a;
    public static final int b = R.string.avatarIconText_b;
    public static final int c = R.string.avatarIconText_c;
    public static final int d = R.string.avatarIconText_d;
    public static final int e = R.string.avatarIconText_e;
    public static final int f = R.string.avatarIconText_f;
    public static final int g = R.string.avatarIconText_g;
    public static final int h = R.string.avatarIconText_h;
    public static final int i = R.string.avatarIconText_i;
    public static final int j = R.string.avatarIconText_j;
    public static final int k = R.string.avatarIconText_k;
    public static final int l = R.string.avatarIconText_l;
    public static final int m = R.string.avatarIconText_m;
    /**
     * n is the last letter with a string here, while AvatarIconDrawables goes on to o and p.
     */
    public static final int n = R.string.avatarIconText_n;
}
