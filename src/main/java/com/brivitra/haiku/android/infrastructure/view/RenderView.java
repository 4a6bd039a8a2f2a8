/*
 * A view that renders its content asynchronously and tells a listener when it is done.
 */
package com.brivitra.haiku.android.infrastructure.view;

public interface RenderView {
    void setOnRenderFinishedListener(OnRenderFinishedListener listener);
}
