/*
 * Hears a RenderView finish rendering its content.
 */
package com.brivitra.haiku.android.infrastructure.view;

public interface OnRenderFinishedListener {
    void onRenderFinished(RenderView renderView);
}
