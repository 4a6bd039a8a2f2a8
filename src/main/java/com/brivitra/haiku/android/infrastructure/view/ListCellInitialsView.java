/*
 * The picture of a list row: a person's initials or photo, or a group's icon (a circle in the
 * group's colour).
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class ListCellInitialsView extends InitialsView {
    public ListCellInitialsView(Context context) {
        super(context);
    }

    public ListCellInitialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGroupIcon(int color, String iconIdentifier) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
        clearInitials();
    }
}
