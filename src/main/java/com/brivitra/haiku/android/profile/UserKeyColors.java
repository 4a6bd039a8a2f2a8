/*
 * The colour a chat key is drawn in: one of the key colours, chosen by the key.
 */
package com.brivitra.haiku.android.profile;

import com.brivitra.rover.R;

public enum UserKeyColors {
    Blue(R.color.user_key_blue),
    Green(R.color.user_key_green),
    Purple(R.color.user_key_purple);

    private final int initialsBackgroundColor;

    UserKeyColors(int initialsBackgroundColor) {
        this.initialsBackgroundColor = initialsBackgroundColor;
    }

    public static UserKeyColors getUserKeyColor(String key) {
        return values()[key == null ? 0 : Math.abs(key.hashCode() % values().length)];
    }

    /** The colour resource of the key's initials circle. */
    public int getInitialsBackgroundColor() {
        return initialsBackgroundColor;
    }
}
