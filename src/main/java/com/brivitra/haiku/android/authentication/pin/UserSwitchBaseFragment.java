/*
 * The quick login screen shown while a user's quick login is kept for the environment: it names
 * that user and takes their PIN (LoginFragment), and its switch-user button lets someone else sign
 * in instead (onUserSwitchAction). clearState drops the kept quick login, so the login screen that
 * follows asks for a user and password.
 */
package com.brivitra.haiku.android.authentication.pin;

import com.brivitra.login.subsequentauth.SubsequentAuth;

public abstract class UserSwitchBaseFragment extends LoginFragment {
    protected abstract String getSwitchUserText();

    protected abstract String getCurrentUserName();

    protected abstract void onUserSwitchAction();

    @Override
    public String getCancelText() {
        return getSwitchUserText();
    }

    @Override
    public String getUsernameText() {
        return getCurrentUserName();
    }

    @Override
    protected void onSwitchUserClicked() {
        onUserSwitchAction();
    }

    protected void clearState() {
        SubsequentAuth.forEnvironment(requireContext(), getHaikuActivity().getCurrentEnvironment()).clear();
    }
}
