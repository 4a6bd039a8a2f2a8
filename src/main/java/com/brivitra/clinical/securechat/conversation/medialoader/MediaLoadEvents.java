/*
 * What the media loader tells its screen: it is ready to load, or it stopped.
 */
package com.brivitra.clinical.securechat.conversation.medialoader;

public final class MediaLoadEvents {
    private MediaLoadEvents() {
    }

    public interface Listener {
        void onReady();

        void onStopped();
    }
}
