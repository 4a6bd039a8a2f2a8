/*
 * Holds the drawable resource ids of the authentication screens.
 */
package com.brivitra.authentication;

import com.brivitra.rover.R;

public final class AuthDrawables {
    public static final int navigationIcon = R.drawable.navigationIcon;
}
