/*
 * A view that tells a listener once it is attached to its window (the advisory cards report so to
 * the list that waits for all of them).
 */
package com.brivitra.haiku.android.infrastructure.view;

public interface AttachableView {

    interface Listener {
        void onViewAttached(AttachableView sender);
    }
}
