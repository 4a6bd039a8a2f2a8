/*
 * A user's picture in the profile header: the initials of the first and last name on a background
 * (a circle, or the user's photo set as the view's background), with a badge in the lower left
 * corner (such as the availability badge). clearInitials hides the letters while a photo shows;
 * showInitials brings them back.
 */
package com.brivitra.haiku.android.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class UserInitialsView extends FrameLayout {
    private final TextView initialsView;
    private final ImageView badgeView;

    public UserInitialsView(Context context) {
        this(context, null);
    }

    public UserInitialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialsView = new TextView(context);
        initialsView.setGravity(Gravity.CENTER);
        initialsView.setTextColor(Color.WHITE);
        addView(initialsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        badgeView = new ImageView(context);
        badgeView.setVisibility(View.GONE);
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
    }

    public void setInitials(String firstName, String lastName, Drawable background) {
        initialsView.setText(initialOf(firstName) + initialOf(lastName));
        setBackground(background);
        showInitials();
    }

    private static String initialOf(String name) {
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
    }

    /** Shows the given letters as they are. */
    protected void setInitialsText(CharSequence text) {
        initialsView.setText(text);
        showInitials();
    }

    public void setLowerLeftBadge(Drawable badge) {
        badgeView.setImageDrawable(badge);
        badgeView.setVisibility(badge == null ? View.GONE : View.VISIBLE);
    }

    public void clearInitials() {
        initialsView.setVisibility(View.GONE);
    }

    public void showInitials() {
        initialsView.setVisibility(View.VISIBLE);
    }
}
