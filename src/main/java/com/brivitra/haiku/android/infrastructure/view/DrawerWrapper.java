/*
 * Wraps a screen's layout in a DrawerContainer: the layout fills the content and an empty panel
 * with id drawer, at the start edge, receives the drawer fragment.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brivitra.haiku.android.R;

public class DrawerWrapper {
    private final Context context;

    public DrawerWrapper(Context context) {
        this.context = context;
    }

    public DrawerContainer wrap(ViewGroup content) {
        DrawerContainer container = new DrawerContainer(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout drawer = new FrameLayout(context);
        drawer.setId(R.id.drawer);
        container.addView(drawer, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        return container;
    }
}
