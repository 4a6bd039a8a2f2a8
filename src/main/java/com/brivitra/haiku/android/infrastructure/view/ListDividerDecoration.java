/*
 * The divider drawn between the rows of a vertical list (the search dialogs' result lists).
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

public class ListDividerDecoration extends DividerItemDecoration {
    public ListDividerDecoration(Context context) {
        super(context, VERTICAL);
    }
}
