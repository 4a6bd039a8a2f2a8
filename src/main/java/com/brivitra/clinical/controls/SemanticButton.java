/*
 * A button whose background tint shows a positive or negative role while enabled, and a separate
 * look when disabled. initColors builds three single-color state lists from theme and resource
 * colors, then sets the role to positive. Every later setEnabled or setPositive call goes through
 * updateTint, which picks the list for the current combination of enabled and positive.
 */
package com.brivitra.clinical.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.core.graphics.ColorUtils;

/**
 * A simple button that considers an enabled/disabled state.
 */
public class SemanticButton extends AppCompatButton {

    /**
     * Each list holds one entry with an empty state set, which matches every state, so the color
     * stays the same whether pressed, focused or otherwise.
     */
    private ColorStateList negativeTint, positiveTint, disabledTint;
    private boolean positive;

    public SemanticButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initColors();
    }

    private void initColors() {
        // base color for button tint states
        negativeTint = new ColorStateList(
            new int[][]{
                new int[]{},
            },
            new int[]{ColorUtils.resolveColor(getContext(), ColorIds.negativeColor)}
        );
        positiveTint = new ColorStateList(
            new int[][]{
                new int[]{},
            },
            new int[]{ColorUtils.resolveColor(getContext(), ColorIds.positiveColor)}
        );
        disabledTint = new ColorStateList(
            new int[][]{
                new int[]{},
            },
            new int[]{getResources().getColor(ColorIds2.disabledColor)}
        );

        // tint background instead of underlying drawble
        this.setSupportBackgroundTintMode(android.graphics.PorterDuff.Mode.SRC_ATOP);

        // set text color primarily for compat
        this.setTextColor(getResources().getColorStateList(ColorIds2.textColors));

        // initialize tint colors
        this.setPositive(true);
    }

    private void updateTint() {
        // Four outcomes: enabled and positive uses the positive tint; enabled and negative uses
        // the negative tint; disabled before Lollipop uses the disabled tint; disabled on Lollipop
        // or later clears the tint list.
        if (this.isEnabled()) {

            // set correct tint based on use
            if (this.positive) {
                this.setSupportBackgroundTintList(this.positiveTint);
            } else {
                this.setSupportBackgroundTintList(this.negativeTint);
            }
        } else {
            // set disabled color before lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.setSupportBackgroundTintList(this.disabledTint);
            } else {
                // remove tint
                this.setSupportBackgroundTintList(null);
            }
        }
    }

    // region Overrides
    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that isEnabled inside updateTint already reads the new value.
        super.setEnabled(enabled);

        this.updateTint();
    }

    // endregion

    // region Dynamic properties

    /**
     * Updates the colors used for enabled and disabled states.
     *
     * @param primary @c true to use enabled button as a positive use case.
     */
    public void setPositive(boolean primary) {
        // The flag is kept even while disabled, so re-enabling the button restores the matching
        // role color.
        this.positive = primary;
        this.updateTint();
    }
    // endregion
}
