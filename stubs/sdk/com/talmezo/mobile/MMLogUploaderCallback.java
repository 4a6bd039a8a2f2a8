/*
 * Stand-in for the dictation feedback SDK's log-upload callback (the SDK is served by no
 * registry): told whether an upload of the app's logs went through.
 */
package com.talmezo.mobile;

public interface MMLogUploaderCallback {
    void failed(String msg);

    void success();
}
