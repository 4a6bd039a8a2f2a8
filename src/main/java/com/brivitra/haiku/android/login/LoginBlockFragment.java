/*
 * The login form shown in place of the normal one while the selected environment is blocked
 * (EnvironmentBlockReason, e.g. cached data of a signed-in user is on the device): the launcher's
 * createBlockFragment gives one for each blocking reason.
 */
package com.brivitra.haiku.android.login;

public abstract class LoginBlockFragment extends BaseLoginSettingsFragment
{
    /**
     * Whether the form can sign in while the device is offline; a form that offers offline login
     * says so.
     */
    public boolean isAvailableOffline()
    {
        return false;
    }
}
