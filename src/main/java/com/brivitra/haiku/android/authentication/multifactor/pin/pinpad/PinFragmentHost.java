/*
 * Host calls that PinSetupFragment uses to finish, cancel, or move to another auth method, on top
 * of the environment lookup it inherits.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import app.config.EnvironmentRegistry;

import com.brivitra.login.multifactor.ecf.AuthMethod;

public interface PinFragmentHost extends EnvironmentRegistry {

    public void finishWithSuccess();

    public void closeWithCancel();

    // used to handle "Later" in skip question fragments.
    public void navigateToAuthMethod(AuthMethod method);
}
