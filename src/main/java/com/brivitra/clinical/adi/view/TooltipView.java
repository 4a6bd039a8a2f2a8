/*
 * Builds a tooltip view whose text comes from an anchor view's content description, with a default
 * divot and a top divot that callers can fetch and position. A global layout listener on the
 * anchor hides the tooltip whenever the anchor is no longer VISIBLE, so the tooltip follows the
 * anchor without the caller tracking it.
 */
package com.brivitra.clinical.adi.view;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.barcode.scan.LayoutIds;
import app.barcode.scan.ViewIds;

public class TooltipView extends FrameLayout {

    private final View textView;
    private final View divotView;
    private final View divotTopView;
    private final View anchorView;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public TooltipView(Context context, final View anchorView) {
        super(context);
        this.anchorView = anchorView;

        inflate(context, LayoutIds.tooltip, this);

        textView = findViewById(ViewIds.tooltip_text);
        ((TextView) findViewById(ViewIds.tooltip_text)).setText(anchorView.getContentDescription().toString());
        divotView = findViewById(ViewIds.tooltip_divot);
        divotTopView = findViewById(ViewIds.tooltip_divot_top);

        // Hide the tooltip once its anchor is no longer visible
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass of the anchor's tree. It only hides the tooltip
                // and never shows it again.
                if (anchorView.getVisibility() != View.VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        };
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public void showDivotTop() {
        // The two divots are kept mutually exclusive here, and nothing in this class switches back
        // to the default divot.
        divotView.setVisibility(View.GONE);
        divotTopView.setVisibility(View.VISIBLE);
    }

    public View getDivotTopView() {
        return divotTopView;
    }

    public View getDivotView() {
        return divotView;
    }

    public View getTextView() {
        return textView;
    }
}
