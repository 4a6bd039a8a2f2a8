/*
 * The base of the screens where the user works for a department (the home drawer): going back
 * online from here starts the upload of the offline changes directly.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.sync.upload.UploadSyncActivity;

public class DepartmentSwitchActivity extends HaikuActivity {
    public void startUploadSync() {
        startActivity(UploadSyncActivity.launcher.createIntent(this));
        finish();
    }
}
