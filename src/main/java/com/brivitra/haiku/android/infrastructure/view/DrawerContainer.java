/*
 * The drawer layout an activity's screen is wrapped in: the screen is its content, and the panel
 * with id drawer (where the activity puts its drawer fragment) slides in from the start edge.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerContainer extends DrawerLayout {
    public DrawerContainer(Context context) {
        super(context);
    }
}
