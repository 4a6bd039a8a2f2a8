/*
 * Styles a MedHeaderView as a section header, with a tinted background and white title and
 * subtitle text. It can also place a tinted icon to the left of the subtitle.
 */
package com.brivitra.clinical.mar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.brivitra.clinical.components.MedHeaderView;
import app.core.graphics.ColorUtils;

public class SectionHeaderView extends MedHeaderView {
    public SectionHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionHeaderView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        // The parent's init runs first, and the background and the title and subtitle views are
        // restyled after it.
        super.init(context);

        setBackgroundColor(ColorUtils.getColor(context, MarColorIds.PRIMARY_TINT));

        titleView.setTextAppearance(getContext(), AdminTimeColors.TITLE_TEXT_STYLE);
        // The white color is set after the text appearance because an appearance can carry its own
        // color, which this line overrides.
        titleView.setTextColor(Color.WHITE);
        subtitleView.setTextAppearance(getContext(), AdminTimeColors.SUBTITLE_TEXT_STYLE);
        subtitleView.setTextColor(Color.WHITE);
    }

    /**
     * Puts the drawable to the left of the subtitle, tinted with SRC_ATOP so only its opaque
     * pixels take the icon tint, then pads the subtitle so it is indented.
     */
    public void setLeftDrawable(int resourceId) {
        Drawable mIcon = getResources().getDrawable(resourceId);
        mIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
                AdminReferenceFragments.ICON_TINT), PorterDuff.Mode.SRC_ATOP));
        subtitleView.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);

        // The gap between the icon and the text uses the same indent dimension as the subtitle's
        // left padding, and the right padding uses the item margin.
        subtitleView.setCompoundDrawablePadding((int) getContext().getResources().getDimension(DimenRes.IndentPaddingRes));
        subtitleView.setPadding(getResources().getDimensionPixelSize(DimenRes.IndentPaddingRes), 0, getResources().getDimensionPixelSize(DimenRes.ItemMarginRes), 0);

        // Layout is requested so that the added drawable and the new padding are taken into the
        // measured size.
        requestLayout();
    }

}
