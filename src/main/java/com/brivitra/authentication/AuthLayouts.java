/*
 * Holds the layout resource ids of the authentication screens.
 */
package com.brivitra.authentication;

import com.brivitra.rover.R;

/**
 * Layout ids to inflate the authentication screens with, copied from R.layout. Each field holds
 * the same int as its R.layout field, so inflating with it gives the same layout.
 */
public final class AuthLayouts {
    public static final int deviceFragment = R.layout.deviceFragment;
    public static final int passcode_authentication = R.layout.passcode_authentication;
    public static final int questions_authentication = R.layout.questions_authentication;
    public static final int authentication_workflow_fragment = R.layout.authentication_workflow_fragment;
    public static final int question_item = R.layout.question_item;
    public static final int credentials_fragment = R.layout.credentials_fragment;
    public static final int user_id_fragment = R.layout.user_id_fragment;
    public static final int native_2fa_fragment = R.layout.native_2fa_fragment;
    /**
     * Renaming a layout file renames its R.layout field, so the matching line here must follow.
     */
    public static final int biometric_authentication = R.layout.biometric_authentication;
}
