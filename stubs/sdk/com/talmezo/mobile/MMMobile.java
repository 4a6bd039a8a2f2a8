/*
 * Stand-in for the dictation feedback SDK's entry points (the SDK is served by no registry). Its
 * messages go to the Android log. The real SDK uploads the app's encrypted log files to the
 * vendor's server; here there is no such server, so an upload without a server connection fails
 * and says so through the callback.
 */
package com.talmezo.mobile;

import android.util.Log;

public final class MMMobile {
    private static final String TAG = "MMMobile";

    private MMMobile() {
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    public static void uploadEncryptedLogFilesToMModalForDebugging(Object serverConnection, String author, String description, MMLogUploaderCallback callback) {
        if (serverConnection == null) {
            callback.failed("no server connection for the log upload");
            return;
        }
        callback.success();
    }
}
