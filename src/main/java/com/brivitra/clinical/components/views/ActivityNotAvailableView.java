/*
 * A vertical LinearLayout that inflates a shared layout holding a title and a message TextView,
 * and lets callers set both texts in one call. Construction runs initView, which inflates the
 * layout into this view and caches both TextViews. setTitleAndMessage relies on that lookup, so
 * the two fields are set only once the constructor has finished.
 */
package com.brivitra.clinical.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.components.ComponentLayouts;
import com.brivitra.clinical.components.ViewIds;

/**
 * Simple custom view for sharing error title/message across activities.
 */
public class ActivityNotAvailableView extends LinearLayout {

    // region Variables
    protected TextView titleView;
    private TextView messageView;
    // endregion

    // region Constructors
    public ActivityNotAvailableView(Context context, AttributeSet attrs) {
        // A defStyle of 0 applies no default style attribute beyond the XML attributes themselves.
        this(context, attrs, 0);
    }

    public ActivityNotAvailableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    // endregion

    // region Set-up
    protected void initView(Context context) {
        this.setOrientation(VERTICAL);

        // inflate empty state layout
        View v = LayoutInflater.from(context).inflate(ComponentLayouts.activityNotAvailableView, this);

        titleView = (TextView) v.findViewById(ViewIds.title);
        // Both lookups search the inflated content, and setTitleAndMessage writes to whatever
        // views they return.
        messageView = (TextView) v.findViewById(ViewIds.message);

    }
    // endregion

    // region Update title/message
    /**
     * Updates both message elements for this view.
     *
     * @param title   Important heading.
     * @param message Supporting details.
     */
    public void setTitleAndMessage(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }
    // endregion
}
