/*
 * The screen that uploads the changes made offline before the app goes back online. Other screens
 * start it through its launcher. No change made offline is recorded for upload, so the upload ends
 * at once: the sync manager stops it (the storage and the app go back online) and the home screen
 * is relaunched.
 */
package com.brivitra.haiku.android.infrastructure.sync.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

public class UploadSyncActivity extends HaikuActivity {
    public static final Launcher launcher = new Launcher();

    public static class Launcher {
        public Intent createIntent(Context context) {
            return new Intent(context, UploadSyncActivity.class);
        }
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        ((HaikuApplication) getApplication()).getSyncManager().reset();
        finishWithMessage(null, false, false);
    }
}
