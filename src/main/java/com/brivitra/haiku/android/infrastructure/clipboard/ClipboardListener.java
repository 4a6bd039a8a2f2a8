/*
 * Tracks the clipboard for one screen while it is resumed: it is pushed onto the tracker on resume
 * and removed on pause, and each clip copied meanwhile is stored under the screen's tag.
 */
package com.brivitra.haiku.android.infrastructure.clipboard;

import android.content.ClipboardManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import kotlin.jvm.functions.Function0;

public class ClipboardListener implements LifecycleObserver {
    private final Function0<String> tag;
    private final ClipboardTracker tracker;
    private final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;

    public ClipboardListener(Function0<String> tag, ClipboardTracker tracker) {
        this.tag = tag;
        this.tracker = tracker;
        this.clipChangedListener = () -> tracker.storeClip(getTag());
    }

    public String getTag() {
        return tag.invoke();
    }

    public ClipboardManager.OnPrimaryClipChangedListener getClipChangedListener() {
        return clipChangedListener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        tracker.pushListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        tracker.removeListener(this);
    }
}
