/*
 * An informational banner: an icon, a message with an optional detail line and one action button.
 * It stays hidden until showBanner fills it; subclasses give the icon (getIconDrawable, 0 for none)
 * and may set themselves up once when created (setupBanner).
 */
package com.brivitra.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BannerView extends LinearLayout {
    private final ImageView icon;
    private final TextView message;
    private final TextView detail;
    private final Button button;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        addView(icon);
        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        message = new TextView(context);
        detail = new TextView(context);
        texts.addView(message);
        texts.addView(detail);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        button = new Button(context);
        addView(button);
        setVisibility(GONE);
        setupBanner();
    }

    protected abstract void setupBanner();

    protected abstract int getIconDrawable();

    protected void showBanner(CharSequence text, CharSequence subtext, String buttonText, OnClickListener listener) {
        final int iconId = getIconDrawable();
        if (iconId != 0) {
            icon.setImageResource(iconId);
        }
        icon.setVisibility(iconId != 0 ? VISIBLE : GONE);
        message.setText(text);
        detail.setText(subtext);
        detail.setVisibility(TextUtils.isEmpty(subtext) ? GONE : VISIBLE);
        button.setText(buttonText);
        button.setOnClickListener(listener);
        setVisibility(VISIBLE);
    }
}
