/*
 * Two int constants, each named "theme" plus its own value.
 */
package com.brivitra.inbasket;

public final class InbasketThemeIds {
    public static final int theme2131952182 = 2131952182;
    public static final int theme2131952187 = 2131952187;
}
