/*
 * Tooltips on handheld devices: a view given tooltip text shows it when the user presses and holds
 * it. The static helpers set, take from the view's content description, or clear that text. The
 * group itself wraps an activity's root view (Builder) so the whole screen sits in one container.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.TooltipCompat;

public class RoverToolTipViewGroup extends FrameLayout {

    public RoverToolTipViewGroup(Context context) {
        super(context);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Puts the root view into a new group filling the screen.
         */
        public RoverToolTipViewGroup build(View root) {
            RoverToolTipViewGroup group = new RoverToolTipViewGroup(context);
            group.addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return group;
        }
    }

    /**
     * Shows the text when the view is pressed and held; empty text removes the tooltip.
     */
    public static void setToolTip(View view, CharSequence text) {
        if (view != null) {
            TooltipCompat.setTooltipText(view, TextUtils.isEmpty(text) ? null : text);
        }
    }

    public static void setToolTipText(View view, CharSequence text) {
        setToolTip(view, text);
    }

    public static void setToolTipContent(View view, CharSequence text) {
        setToolTip(view, text);
    }

    public static void attachToolTip(View view, CharSequence text) {
        setToolTip(view, text);
    }

    public static void attachTooltip(View view, CharSequence text) {
        setToolTip(view, text);
    }

    public static void bindToolTip(View view, CharSequence text) {
        setToolTip(view, text);
    }

    public static void attach(View view, CharSequence text) {
        setToolTip(view, text);
    }

    /**
     * Uses the view's content description as its tooltip.
     */
    public static void attachToolTip(View view) {
        if (view != null) {
            setToolTip(view, view.getContentDescription());
        }
    }

    public static void enableToolTip(View view) {
        attachToolTip(view);
    }

    public static void registerToolTip(View view) {
        attachToolTip(view);
    }

    public static void clearToolTip(View view) {
        setToolTip(view, null);
    }
}
