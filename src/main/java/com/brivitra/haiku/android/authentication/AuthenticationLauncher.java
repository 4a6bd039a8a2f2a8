/*
 * Shows an authentication fragment whose class is found by name at runtime and adds it to the
 * given FragmentManager, tagged with that class's name. The same tag lets isAuthenticationShown
 * detect an existing instance, so showAuthentication adds at most one at a time.
 */
package com.brivitra.haiku.android.authentication;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Launches the authentication fragment, loaded via reflection, as a part of the current activity.
 */
public abstract class AuthenticationLauncher
{
    public static void showAuthentication(FragmentManager fm, String title,
                                          boolean differentUserRequired, boolean showHeader, int... contexts)
    {
        // Arguments for the loaded fragment: subtitle, whether a different user must sign in, the
        // context values, and header visibility; the context array is empty when no values are
        // passed.
        Bundle workFragmentsBundle = new Bundle();
        workFragmentsBundle.putString("Subtitle", title);
        workFragmentsBundle.putBoolean("DifferentUserRequired", differentUserRequired);
        workFragmentsBundle.putIntArray("BundleKeyContexts", contexts);
        workFragmentsBundle.putBoolean("ShowHeader", showHeader);

        // Skipping when a fragment with the tag already exists keeps repeated calls from stacking
        // several authentication screens.
        if (!isAuthenticationShown(fm))
        {
            Class<Fragment> authFragment = loadAuthenticationFragmentClass();

            if (authFragment != null)
            {
                try
                {
                    // newInstance needs an accessible no-argument constructor; any exception here,
                    // including one from the transaction, is rethrown as a RuntimeException.
                    Fragment authenticationFragment = authFragment.newInstance();
                    authenticationFragment.setArguments(workFragmentsBundle);

                    FragmentTransaction ft = fm.beginTransaction();
                    // Adding by tag with no container places the fragment in no view container,
                    // and the class name used as the tag is what isAuthenticationShown searches
                    // for.
                    ft.add(authenticationFragment, authFragment.getName());
                    ft.commitNow();
                }
                catch (Exception e)
                {
                    throw new RuntimeException("Unable to create instance of AuthenticationWorkFragment via " +
                            "reflection. This is likely caused by a private/non-existing empty constructor");
                }
            }
        }
    }

    private static Class<Fragment> loadAuthenticationFragmentClass()
    {
        ClassLoader classLoader = AuthenticationLauncher.class.getClassLoader();
        try
        {
            // A class that cannot be loaded becomes a RuntimeException, so this method never
            // returns null.
            return (Class<Fragment>) Class.forName("com.brivitra.authentication.fragment.AuthenticationFragment");
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to find AuthenticationWorkFragment class via reflection. This is " +
                    "likely caused by obfuscation or class renaming.");
        }
    }

    public static boolean isAuthenticationShown(FragmentManager fm)
    {
        return loadAuthenticationFragmentClass() != null &&
                fm.findFragmentByTag(loadAuthenticationFragmentClass().getName()) != null;
    }

    public interface AuthenticationCallback<DetailsType>
    {
        public void onDetailsReceived(DetailsType details);

        public void onAuthenticated();

        public void onCancelled();
    }
}
