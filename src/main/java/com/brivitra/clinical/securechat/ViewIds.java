/*
 * View ids of the secure chat layouts.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

public final class ViewIds {
    public static final int badge_count = R.id.badge_count;
    public static final int rename_input = R.id.rename_input;
}
