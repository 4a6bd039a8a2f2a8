/*
 * Abstract supplier of indexed regions and placements for an AvatarLayout, holding a
 * back-reference so invalidateLayout can ask that layout to refresh. setLayout and getLayout are
 * final and package-private, so only code in this package attaches the layout.
 */
package com.brivitra.clinical.avatar.views;

import android.graphics.Paint;

import app.avatar.model.AvatarPlacement;
import app.avatar.model.parts.AvatarElement;

public abstract class AvatarDataSource
{
    /**
     * Null until setLayout is called; invalidateLayout does nothing while no layout is attached.
     */
    private AvatarLayout layout;

    final AvatarLayout getLayout()
    {
        return layout;
    }

    /**
     * Cause an update of this layout, not this datasource.
     */
    public void invalidateLayout()
    {
        if (layout != null)
        {
            layout.refresh();
        }
    }

    public abstract int getCount();
    public abstract AvatarElement getRegion(int index);
    public abstract AvatarPlacement getElement(int index);
    public abstract int getSize();
    public abstract void drawRegion(AvatarElement region, int index, Paint fillPaint, Paint strokePaint);

    final void setLayout(AvatarLayout layout)
    {
        this.layout = layout;
    }
}
