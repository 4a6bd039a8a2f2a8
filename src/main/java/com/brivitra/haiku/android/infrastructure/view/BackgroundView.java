/*
 * A plain view that shows one drawable over its whole area; a screen adds it first to its root
 * layout so it is drawn behind the rest of the content.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class BackgroundView extends View {
    public BackgroundView(Context context, int drawableId) {
        super(context);
        setBackgroundResource(drawableId);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
