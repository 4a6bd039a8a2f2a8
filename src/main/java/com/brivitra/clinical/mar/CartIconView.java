/*
 * Draws a cart icon with a badge and an item count, and switches between an empty look and a full
 * look as the count changes. The count is set through setCartItemCount and formatted with the
 * application's locale settings. It is kept across instance state save and restore. Subclasses can
 * swap the empty and full icon resources.
 */
package com.brivitra.clinical.mar;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import app.core.graphics.ColorUtils;

public class CartIconView extends FrameLayout {

    private DateFormatter services;
    private ImageView iconView;
    private ImageView badgeView;
    private TextView countView;
    private int count;

    private void updateViews() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        // Zero means empty: the count text is GONE and the badge only INVISIBLE, so the badge
        // keeps its space. Any other value, negative ones included, shows the full look.
        if (count == 0) {
            countView.setVisibility(View.GONE);
            badgeView.setVisibility(View.INVISIBLE);
            iconView.setImageResource(getEmptyCartIconImageResource());
            // setElevation exists only from Lollipop on, so older versions skip it.
            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                setElevation(0);
            }
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(services.format(count));
            iconView.setImageResource(getFullCartIconImageResource());
            badgeView.setVisibility(View.VISIBLE);
            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                setElevation(1);
            }
        }
    }

    /**
     * Inflates the cart layout into this view itself and shows the empty icon. It runs from the
     * constructor, before any count is set.
     */
    protected void initViews(Context context) {

        // Create the view
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(MarLayouts.CART_ICON, this);

        // Get the subviews
        countView = (TextView) v.findViewById(MarIds.COUNT_TEXT);
        badgeView = (ImageView) v.findViewById(MarIds.BADGE);
        // The badge drawable is tinted once here rather than on every update.
        ColorUtils.tintDrawable(badgeView.getDrawable(), context, MarColorIds.CART_TINT);

        iconView = (ImageView) v.findViewById(MarIds.ICON);
        iconView.setImageResource(getEmptyCartIconImageResource());
    }

    protected int getEmptyCartIconImageResource() {
        return AdminIconIds.CART;
    }

    /**
     * Both icon getters return the same cart image here; a subclass overrides them to show
     * different empty and full images.
     */
    protected int getFullCartIconImageResource() {
        return AdminIconIds.CART;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateViews();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is stored under its own key so that restore can hand it back
        // unchanged.
        bundle.putParcelable("superclass", super.onSaveInstanceState());
        bundle.putInt("CartIconView.count", count);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes straight to the parent and leaves the count as it was.
        if (state instanceof Bundle) { // implicit null check
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("superclass"));
            setCartItemCount(bundle.getInt("CartIconView.count"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public CartIconView(Context context) {
        this(context, null);
    }

    public CartIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run before initViews and before any update, because updateViews formats the count
        // with these settings; the cast throws if the application is not a HaikuApplication.
        services = ((HaikuApplication) context.getApplicationContext()).getLocaleSettings();

        initViews(context);
    }

    /**
     * Stores the count and refreshes at once; for example, 3 shows the full icon, a visible badge
     * and the localized text for 3.
     */
    public void setCartItemCount(int count) {
        this.count = count;
        updateViews();
    }
}
