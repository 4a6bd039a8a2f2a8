/*
 * Extends the check box with a third, partial state, which it shows by fading a tinted background
 * drawable in and out rather than through the check mark. The checkState field holds the three-way
 * value, while the inherited checked flag is true only for Checked. PartialChecked therefore looks
 * unchecked with a visible background.
 */
package com.brivitra.clinical.flowsheets.checkbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;

import app.core.graphics.ColorUtils;

/**
 * A check box that allows for three states, not just checked and not-checked.  The <code>CheckState</code> tells how much is checked.
 * The third state indicates a partially-checked state - good for checkbox trees.
 */
public class TriStateCheckBox extends AppCompatCheckBox {

    /**
     * Starts as Unchecked and is synced with the inherited checked flag in the constructor; both
     * setters keep it in step with that flag.
     */
    private CheckState checkState = CheckState.Unchecked;

    public TriStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkState = isChecked() ? CheckState.Checked : CheckState.Unchecked;
        setupBackground();
    }

    /**
     * Add the partial-check drawable and hide it at startup.
     */
    private void setupBackground()
    {
        // tint the highlight with the theme color
        Drawable highlight = getResources().getDrawable(FlowsheetResourceIds2.partialCheckBackground);
        ColorUtils.tintDrawable(highlight, getContext(), ColorRes.checkBoxPartialTint);
        setBackground(highlight);
        // Alpha 0 keeps the background installed but invisible, so setPartialBackground only has
        // to change the alpha later.
        getBackground().setAlpha(0);
    }

    /**
     * Show or hide the partial-check background.
     */
    private void setPartialBackground(boolean active)
    {
        getBackground().setAlpha(active ? 255 : 0);
    }

    /**
     * Set the value of the checkbox to the given state.
     */
    public void setCheckValue(CheckState state)
    {
        // only update when the state changes
        if (state != checkState)
        {
            this.checkState = state;
            setPartialBackground(state == CheckState.PartialChecked);
            // Calls super rather than this.setChecked, because the override would reset checkState
            // to Unchecked and hide the background again for PartialChecked.
            super.setChecked(state == CheckState.Checked);
        }
    }

    /**
     * Set a full check or a full uncheck, clearing any partial state.
     */
    @Override
    public void setChecked(boolean checked)
    {
        // only update when the value changes
        if (checked != isChecked() || checkState == CheckState.PartialChecked)
        {
            // The guard also passes from PartialChecked, so setChecked(false) clears the partial
            // state and hides the background.
            checkState = checked ? CheckState.Checked : CheckState.Unchecked;
            setPartialBackground(false);
            super.setChecked(checked);
        }
    }
}
