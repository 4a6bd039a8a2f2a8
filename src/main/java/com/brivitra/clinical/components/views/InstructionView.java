/*
 * A TextView styled in code as an instruction banner. The constructor calls applyStyle once, which
 * sets the text color, vertical centering, a theme background, padding and a tinted leading icon.
 * A single icon-size dimension drives every spacing value, so changing that one resource rescales
 * the padding and the icon-to-text gap together.
 */
package com.brivitra.clinical.components.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivitra.clinical.components.DimenResIds;
import com.brivitra.clinical.components.DrawableResIds;
import com.brivitra.clinical.components.ThemeAttrs;
import com.brivitra.clinical.components.ViewResIds;

import app.core.graphics.ColorUtils;

/**
 * Simple extension to textview for displaying instructions.
 */
public class InstructionView extends AppCompatTextView {

    // region Constructor
    public InstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyle();
    }
    // endregion

    // region Style
    private void applyStyle() {

        int iconSize;
        // SRC_ATOP keeps the icon's shape but paints it in the text color, so the icon always
        // matches the text.
        PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
        Drawable icon;
        int contentColor;

        Resources resources = getContext().getResources();

        // determine content color
        contentColor = resources.getColor(DimenResIds.textSizeRes);

        // set content color
        this.setTextColor(contentColor);

        // set content gravity
        this.setGravity(Gravity.CENTER_VERTICAL);

        // set background color
        this.setBackgroundColor(ColorUtils.resolveColor(getContext(), ThemeAttrs.instructionBackground));

        // apply padding
        iconSize = (int) Math.floor(getContext().getResources().getDimension(DrawableResIds.iconSizeRes));
        // For example, an icon size of 12 px gives padding of 12 left, 12 top, 24 right and 12
        // bottom; the dimension is floored to whole pixels first.
        this.setPadding(iconSize, iconSize, iconSize * 2, iconSize);

        // get the icon
        icon = getContext().getResources().getDrawable(ViewResIds.subtitleRes);

        // tint icon
        icon.setColorFilter(contentColor, tintMode);

        // set icon vertically centered and padded along left
        this.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // With intrinsic bounds the icon keeps its own size, and the same icon-size value sets the
        // gap between icon and text.
        this.setCompoundDrawablePadding(iconSize);
    }
    // endregion
}
