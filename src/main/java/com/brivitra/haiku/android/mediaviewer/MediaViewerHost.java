/*
 * The activity a media viewer is shown in: told when the viewer's state changes (the three flags
 * of the viewer's state).
 */
package com.brivitra.haiku.android.mediaviewer;

public interface MediaViewerHost {
    void onViewerStateChanged(boolean first, boolean second, boolean third);
}
