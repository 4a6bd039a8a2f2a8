/*
 * The divider drawn between the rows of a vertical list (the search dialogs' result lists, the
 * chat list).
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.DividerItemDecoration;

public class ListDividerDecoration extends DividerItemDecoration {
    public ListDividerDecoration(Context context) {
        super(context, VERTICAL);
    }

    /** A divider of the given drawable, inset from the start and end of the row. */
    public ListDividerDecoration(Context context, int drawableId, int startInset, int endInset) {
        super(context, VERTICAL);
        setDrawable(new InsetDrawable(ContextCompat.getDrawable(context, drawableId), startInset, 0, endInset, 0));
    }
}
