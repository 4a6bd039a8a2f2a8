/*
 * Read-only text field view. bind shows a TextDataEntry's display value in a disabled edit text
 * and picks a lock or fallback status icon. Every touch is intercepted, so child views never
 * receive it.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.dataentry.DataEntry;
import com.brivitra.clinical.mar.dataentry.TextDataEntry;
import com.brivitra.clinical.model.DataRequirement;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.graphics.ColorUtils;

public final class LockedFieldView extends LockableTextValueView
{
    private final Drawable fallbackIcon;

    public LockedFieldView(Context context, AttributeSet attrs, int styleRes)
    {
        super(context, attrs, styleRes);

        // A new drawable from the constant state is mutated, so the color filter set in bind does
        // not change other users of this resource. If any step yields null, the fallback icon
        // stays null.
        Drawable drawable = ContextCompat.getDrawable(context, AdminIconIds.default_status_icon);
        Drawable.ConstantState constantState = drawable != null ? drawable.getConstantState() : null;
        Drawable copy = constantState != null ? constantState.newDrawable() : null;
        this.fallbackIcon = copy != null ? copy.mutate() : null;
    }

    @Override
    public <T extends DataEntry> void bind(T viewModel)
    {

        if (viewModel instanceof TextDataEntry)
        {
            final RoverEditText editTextView = this.getEditTextView();
            // The requirement marker shows only while the entry is unset; once it has a value,
            // None is used.
            editTextView.setRequirement(viewModel.isUnset() ? viewModel.getRequirement() : DataRequirement.None);
            editTextView.setText(viewModel.getDisplayValue());
            editTextView.setEnabled(false);
            final ImageView statusImageView = this.getStatusImageView();
            statusImageView.setImageDrawable(((TextDataEntry)viewModel).hasReadOnlyState() ? this.getLockIcon() : this.fallbackIcon);
            // Color 0 is fully transparent, so SRC_ATOP leaves the fallback icon's own colors
            // unchanged; only the lock icon is tinted.
            int colorValue = ((TextDataEntry)viewModel).hasReadOnlyState() ? ColorUtils.resolveColor(statusImageView.getContext(), MarColorIds.locked_icon_tint) : 0;
            statusImageView.setColorFilter(new PorterDuffColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        // Returning true takes every touch away from the children, which keeps the field
        // non-interactive.
        return true;
    }

    /**
     * Flag bit 2 replaces attrs with null and bit 4 replaces styleRes with 0. Example: n2 of 6
     * calls this(context, null, 0).
     */
    public LockedFieldView(Context context, AttributeSet attrs, int n, int n2, DefaultConstructorMarker ConstructorMarker) {
        this(context, (n2 & 2) != 0 ? null : attrs, (n2 & 4) != 0 ? 0 : n);
    }
}
