/*
 * A popup shown over the avatar next to a spot: it holds one content view and places itself
 * centered on the spot's x, above the spot, or below it ("flipped") when there is no room above,
 * kept inside the bounds it is given.
 */
package com.brivitra.clinical.avatar.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AvatarOverlayBase extends FrameLayout {
    private final View contentView;
    private int borderMargin;
    private boolean flipped;

    public AvatarOverlayBase(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    /** The space kept between the popup's edge and its content. */
    public void setBorderMargin(int margin) {
        borderMargin = margin;
        setPadding(margin, margin, margin, margin);
    }

    public int getBorderMargin() {
        return borderMargin;
    }

    /** The popup sits below the spot. */
    public boolean isFlipped() {
        return flipped;
    }

    /** Places the popup at the spot, inside the bounds. */
    public void updatePosition(Rect bounds, Point spot) {
        if (getMeasuredWidth() == 0) {
            measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.AT_MOST));
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        flipped = spot.y - height < bounds.top;
        int left = Math.max(bounds.left, Math.min(spot.x - width / 2, bounds.right - width));
        int top = flipped ? Math.min(spot.y, bounds.bottom - height) : spot.y - height;
        setX(left);
        setY(top);
    }
}
