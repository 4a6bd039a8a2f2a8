/*
 * Builds the dot views for a DotPageIndicator. Each dot is a plain View whose background is a
 * fresh state list of oval drawables, so the selected, activated and default view states pick the
 * dot color and fade between them.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.haiku.android.infrastructure.view.DotPageIndicator;

import app.core.graphics.ColorUtils;

/**
 * Page indicator dots for wound images, showing the current and visited positions.
 */
public class WoundImagePageIndicator extends DotPageIndicator {

    public WoundImagePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Drawable getDotSelector() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        stateListDrawable.setEnterFadeDuration(duration);
        stateListDrawable.setExitFadeDuration(duration);
        // A state list uses the first entry that fits, so selected is checked before activated,
        // and the empty state set at the end catches every other state.
        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, getSelectedDrawable());
        stateListDrawable.addState(new int[] {android.R.attr.state_activated}, getVisitedUnselectedDrawable());
        stateListDrawable.addState(new int[] {}, getUnselectedDrawable());
        return stateListDrawable;
    }

    private Drawable getSelectedDrawable() {
        return createDot(0, true);
    }

    private Drawable getUnselectedDrawable() {
        return createDot(ColorRes.secondaryIconColor, false);
    }

    private Drawable getVisitedUnselectedDrawable() {
        // Makes the same call as the selected dot, so visited and selected dots share one color.
        return createDot(0, true);
    }

    private Drawable createDot(int color, boolean visited) {
        if (visited) {
            // When visited is true the color argument is ignored; otherwise it is passed to
            // ColorUtils.resolveColor as a color reference.
            color = ContextCompat.getColor(getContext(), ColorHighlightRes.pageIndicatorSelected);
        } else {
            color = ColorUtils.resolveColor(getContext(), color);
        }

        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(color);
        return dot;
    }

    @Override
    protected int getIndicatorLayout() {
        return LayoutIds2.woundImagePageIndicator;
    }

    @Override
    protected View createIndicatorView() {
        View view = new View(getContext());
        // Each dot gets its own selector because a drawable holds its own current state.
        view.setBackground(getDotSelector());
        return view;
    }
}
