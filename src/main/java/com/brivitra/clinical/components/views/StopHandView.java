/*
 * An ImageView that shows a hand icon whose image and tint reflect a DataRequirement value.
 * setHandState stores the value and redraws at once through applyHandState. That method picks the
 * active icon for Recommended and Required and the inactive icon for anything else, then tints it
 * with a theme color. The constructor reads from XML whether to dim the icon and starts in the
 * None state. The state survives recreation through a Bundle that wraps the superclass state.
 */
package com.brivitra.clinical.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivitra.clinical.components.StyleableResIds;
import com.brivitra.clinical.components.ThemeAttrs;
import com.brivitra.clinical.components.ViewResIds;
import com.brivitra.clinical.model.DataRequirement;

import app.core.graphics.ColorUtils;

/**
 * Basic view for displaying images of hands to reflect a state such as "recommended" or "required".
 */
public class StopHandView extends ImageView {

    // region Variables
    private final int inactiveIcon = ViewResIds.dividerRes;
    private final int activeIcon = ViewResIds.iconRes;
    private final int inactiveColor = ThemeAttrs.handInactiveColor;
    private final int recommendedColor = ThemeAttrs.handRecommendedColor;
    private final int requiredColor = ThemeAttrs.handRequiredColor;
    private DataRequirement handState;
    /**
     * Stays true unless XML sets the attribute to false; it is read before initState, so the first
     * applyHandState already uses it.
     */
    private boolean dimIcon = true;
    // endregion

    // region Constructors
    public StopHandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StopHandView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, StyleableResIds.buttonAttrs, defStyle, 0);

            try {
                dimIcon = arr.getBoolean(StyleableResIds.paddingIndex, true);
            } finally {
                arr.recycle();
            }
        }

        this.initState(context);
    }
    // endregion

    // region General
    private void applyHandState() {

        // default to no hand
        int resourceId = this.inactiveIcon;
        int colorId = this.inactiveColor;

        // Any value other than Recommended or Required, such as None, keeps the inactive defaults.
        // handState must be non-null here, because a switch on a null enum throws
        // NullPointerException.
        switch (this.handState) {
            // if recommended, use active style
            case Recommended:
                resourceId = this.activeIcon;
                colorId = this.recommendedColor;
                break;

            // if required, use active style
            case Required:
                resourceId = this.activeIcon;
                colorId = this.requiredColor;
                break;
        }

        this.setImageResource(resourceId);

        // An alpha of 100 out of 255 leaves the icon at about 39% opacity; when dimIcon is false
        // the alpha is not touched here.
        if (this.dimIcon) this.setImageAlpha(100);

        // MULTIPLY scales the icon's pixel colors by the resolved theme color, so white areas of
        // the icon take exactly that color.
        this.setColorFilter(
            ColorUtils.resolveColor(this.getContext(), colorId), android.graphics.PorterDuff.Mode.MULTIPLY
        );
    }

    protected void initState(Context context) {
        this.setHandState(DataRequirement.None);
    }
    // endregion

    // region Overrides
    @Override
    protected void onFinishInflate() {
        // Applies the current state again once XML inflation completes, after initState already
        // drew it in the constructor.
        super.onFinishInflate();
        this.applyHandState();
    }

    /**
     * Only a Bundle is unpacked; any other Parcelable goes straight to the superclass. The
     * restored value is assigned to the field and then drawn through applyHandState.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        Bundle bundle;

        // if saved state is bundle, pull values out
        if (state instanceof Bundle) {
            bundle = (Bundle) state;

            // attempt to restore superclass state variables
            super.onRestoreInstanceState(bundle.getParcelable("StopHandView.superclass"));

            this.handState = (DataRequirement) bundle.getSerializable("StopHandView.handstate");
            this.applyHandState();
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // The superclass state is nested under its own key so the restore side can pass exactly
        // that Parcelable back to super; both keys must match the ones read in
        // onRestoreInstanceState.
        bundle.putParcelable("StopHandView.superclass", super.onSaveInstanceState());

        bundle.putSerializable("StopHandView.handstate", this.handState);

        return bundle;
    }
    // endregion

    // region Public setters
    public void setHandState(DataRequirement state) {

        // Hidden is rejected with IllegalArgumentException before any field changes, so the
        // previously drawn state stays in place.
        if (state == DataRequirement.Hidden)
            throw new IllegalArgumentException(state.name() + " is not allowed for " + this.getClass().getName());

        this.handState = state;
        this.applyHandState();
    }
    // endregion
}
