/*
 * The vertical list of advisory headers and sections; it hands every touch it sees to its delegate
 * before the children handle it.
 */
package com.brivitra.clinical.bpa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.brivitra.haiku.android.infrastructure.view.AttachableView;
import com.brivitra.haiku.android.infrastructure.view.UserInteractionListener;

public class BPAAlertListView extends LinearLayout {

    /**
     * Hears the list's touches and each advisory card's attaching.
     */
    public interface Delegate extends UserInteractionListener, AttachableView.Listener {
    }

    private Delegate delegate;

    public BPAAlertListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (delegate != null) {
            delegate.onInterceptedTouchEvent(event);
        }
        return false;
    }
}
