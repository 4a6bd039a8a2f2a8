/*
 * What the login screens ask about the current environment's login options. The login settings
 * screens read them from the stored preferences (SharedLoginPreferences), the launcher's
 * navigation from its policy (AuthenticationPolicy); each answers its own questions and leaves the
 * others at these defaults.
 */
package com.brivitra.haiku.android.authentication;

public interface LoginPreferences
{
    default boolean shouldShowUsername()
    {
        return true;
    }

    default boolean isForcedOffline()
    {
        return false;
    }

    default boolean isFingerprintEnabled()
    {
        return true;
    }

    default boolean isBackAllowed()
    {
        return true;
    }

    default boolean isCancelAllowed()
    {
        return false;
    }

    default boolean isSessionExpired()
    {
        return false;
    }
}
