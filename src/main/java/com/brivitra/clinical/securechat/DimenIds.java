/*
 * Dimensions of the secure chat screens.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

public final class DimenIds {
    public static final int dividerEndInset = R.dimen.dividerEndInset;
    public static final int dividerStartInset = R.dimen.dividerStartInset;
}
