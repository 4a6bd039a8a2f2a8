/*
 * The session's record of the last clip copied while a screen was tracking the clipboard, with
 * the text (the tracking screen's tag, e.g. its patient) it was copied under. The application
 * clears it when the session ends.
 */
package com.brivitra.haiku.android.infrastructure.clipboard;

import android.content.ClipData;
import android.content.Context;

public class ClipboardStore {
    private final Context context;
    private ClipData clip;
    private String text;

    public ClipboardStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void save(ClipData clip, String text) {
        this.clip = clip;
        this.text = text;
    }

    public synchronized void clear() {
        clip = null;
        text = null;
    }
}
