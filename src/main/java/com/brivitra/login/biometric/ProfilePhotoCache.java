/*
 * The profile photos the biometric login screen shows, kept in the app's cache folder
 * ("profile_photos"). Turning biometric login off clears them.
 */
package com.brivitra.login.biometric;

import android.content.Context;

import java.io.File;

public final class ProfilePhotoCache
{
    private final File folder;

    private ProfilePhotoCache(Context context)
    {
        this.folder = new File(context.getCacheDir(), "profile_photos");
    }

    public static ProfilePhotoCache getInstance(Context context)
    {
        return new ProfilePhotoCache(context.getApplicationContext());
    }

    public void clear()
    {
        File[] files = folder.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                file.delete();
            }
        }
    }
}
