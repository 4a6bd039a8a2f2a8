/*
 * A FrameLayout hosting the blood-product fields. It places tooltip bubbles over icons and decides
 * whether a finger release should be taken from its children. showBubble adds a TooltipView child
 * and positions it in a layout-change listener once the bubble's size is known; any scroll or
 * intercepted touch removes it. onInterceptTouchEvent finds the focused field, or the expiration
 * field when locked to it. It then intercepts releases outside that field whose entry the ScanView
 * reports as not matching. The ScanView must be set with setListener before such a release.
 */
package com.brivitra.clinical.adi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.barcode.scan.ScanView;
import app.barcode.scan.ViewIds;
import app.donation.model.FieldType;
import app.donation.model.ThresholdSettings;

public class BpamLayout extends FrameLayout {
    private ScanView valueChangeListener;
    private boolean lockedToExpiration;
    private TooltipView bubble;
    private ThresholdSettings theme;

    public BpamLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rounds dp times density to the nearest pixel; for example, 5 dp at density 1.5 gives
     * (int)(7.5 + 0.5) = 8.
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void dismissBubble() {
        // A bubble is removed only while isShown is true, which requires it and all its ancestors
        // to be visible.
        if (bubble != null && bubble.isShown()) {
            removeView(bubble);
        }
    }

    public void showBubble(final View anchor) {
        // Anchors with no content description get no bubble.
        if (TextUtils.isEmpty(anchor.getContentDescription())) {
            return;
        }

        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // anchorX is the anchor's horizontal center relative to this layout's left on screen.
        // anchorY is the anchor's top relative to this layout's top on screen.
        final int anchorX = anchorLocation[0] - parentLocation[0] + anchor.getWidth() / 2;
        final int anchorY = anchorLocation[1] - parentLocation[1];

        bubble = new TooltipView(getContext(), anchor);

        addView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bubble.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // This runs after the bubble is laid out, when its width and height are known. It
                // starts with the bubble centered on anchorX and the divot in the bubble's middle.
                float bubbleLeft = anchorX - bubble.getWidth() / 2;
                float divotLeft = -bubble.getDivotView().getWidth() / 2 + bubble.getWidth() / 2;

                // Example: with anchorX 40, bubble width 200 and divot width 20,
                // bubbleLeft is -60 and divotLeft is 90. The overflow of 60 moves the bubble to 0
                // and the divot to 30, keeping it over the anchor but at least 5 dp from the edge.
                float leftOverflow = 0 - bubbleLeft;
                if (leftOverflow > 0) {
                    bubbleLeft = 0;
                    divotLeft -= leftOverflow;
                    if (divotLeft < bubbleLeft + dpToPx(getContext(), 5)) {
                        divotLeft = bubbleLeft + dpToPx(getContext(), 5);
                    }
                }
                // The right edge is handled the same way: the bubble shifts left, and the divot
                // shifts right but stays 5 dp inside the bubble's right edge.
                float rightOverflow = bubbleLeft + bubble.getWidth() - getWidth();
                if (rightOverflow > 0) {
                    bubbleLeft -= rightOverflow;
                    divotLeft += rightOverflow;
                    if (divotLeft + bubble.getDivotView().getWidth() > bubble.getWidth() - dpToPx(getContext(), 5)) {
                        divotLeft = bubble.getWidth() - bubble.getDivotView().getWidth() - dpToPx(getContext(), 5);
                    }
                }

                // The bubble sits above the anchor. If that would put it above this layout's top,
                // it flips below the anchor and shows the top divot.
                float bubbleTop = anchorY - bubble.getHeight();
                if (bubbleTop < 0) {
                    bubbleTop = anchorY + anchor.getHeight();
                    bubble.showDivotTop();
                }

                bubble.setX(bubbleLeft);
                bubble.setY(bubbleTop);
                bubble.getDivotView().setX(divotLeft);
                bubble.getDivotTopView().setX(divotLeft);
            }
        });
        // Forces a layout pass so the listener runs and positions the new bubble.
        bubble.requestLayout();
    }

    public void showBubbleOnClick(final ImageView icon) {
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBubble(icon);
            }
        });
    }


    protected ThresholdSettings getTheme() {
        return theme;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any scroll in the view tree dismisses the open bubble.
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                dismissBubble();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch passing through dismisses the bubble first. An icon click then opens a new
        // bubble on its own click.
        dismissBubble();

        // Only finger releases are considered; every other action passes through.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            FieldType interceptedField = null;
            View interceptedFieldView = null;
            View interceptedFieldContainer = null;

            if (!lockedToExpiration) {
                View focus = getFocusedChild();
                // Walks down the chain of focused children. The last container whose id matches a
                // scannable field wins, and focus ends at the innermost focused non-ViewGroup
                // view, or null.
                while (focus instanceof ViewGroup) {
                    if (focus.getId() == ViewIds.unitNumberField) {
                        interceptedField = FieldType.UnitNumber;
                        interceptedFieldContainer = focus;
                    } else if (focus.getId() == ViewIds.productCodeField) {
                        interceptedField = FieldType.ProductCode;
                        interceptedFieldContainer = focus;
                    } else if (focus.getId() == ViewIds.registrationField) {
                        interceptedField = FieldType.Registration;
                        interceptedFieldContainer = focus;
                    }

                    focus = ((ViewGroup)focus).getFocusedChild();
                }
                // the innermost focused view holds the entered value
                interceptedFieldView = focus;
            } else {
                View pickerContainer = findViewById(ViewIds.expirationField);
                interceptedField = FieldType.Expiration;
                interceptedFieldView = pickerContainer.findViewById(ViewIds.expirationEntry);
                interceptedFieldContainer = pickerContainer;
            }

            // The field view must carry a FieldType tag, which BpamField.bind sets.
            if (interceptedField != null && interceptedFieldView != null && interceptedFieldView.getTag() instanceof FieldType) {
                if (valueChangeListener != null) {
                    int[] location = new int[2];
                    interceptedFieldContainer.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    // A release inside the field container's screen bounds (edges included) always
                    // reaches the children.
                    if (x <= ev.getRawX() && x + interceptedFieldContainer.getWidth() >= ev.getRawX()
                            && y <= ev.getRawY() && y + interceptedFieldContainer.getHeight() >= ev.getRawY()) {
                        return false;
                    } else {
                        if (lockedToExpiration && interceptedField == FieldType.Expiration) {
                            // intercept touches outside the expiration field while locked to it
                            return true;
                        }
                        // Outside the field, the touch is intercepted only when the entered text
                        // does not match. The cast requires the innermost focused view to be an
                        // EditText.
                        return !valueChangeListener.matchesEntry(interceptedField, ((EditText) interceptedFieldView).getText().toString());
                    }
                } else {
                    throw new IllegalStateException("BloodValueChangeListener is not set");
                }
            }
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (theme != null) {
            // The theme's lower limit is applied as a color int after every layout pass.
            setBackgroundColor(theme.getLowerLimit());
        }
    }

    public void setListener(ScanView listener) {
        this.valueChangeListener = listener;
    }

    public void setLockedToExpiration(boolean locked) {
        lockedToExpiration = locked;
    }

    public void setTheme(ThresholdSettings theme) {
        this.theme = theme;
    }
}
