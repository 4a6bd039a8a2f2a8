/*
 * The screen that uploads the changes made offline before the app goes back online. Other screens
 * start it through its launcher.
 */
package com.brivitra.haiku.android.infrastructure.sync.upload;

import android.content.Context;
import android.content.Intent;

import com.brivitra.haiku.android.HaikuActivity;

public class UploadSyncActivity extends HaikuActivity {
    public static final Launcher launcher = new Launcher();

    public static class Launcher {
        public Intent createIntent(Context context) {
            return new Intent(context, UploadSyncActivity.class);
        }
    }
}
