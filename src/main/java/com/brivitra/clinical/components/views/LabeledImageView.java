/*
 * A LinearLayout that shows an optional image, title and subtitle, hiding each part that has no
 * value. The constructor only reads the three values from XML attributes into fields. The child
 * views do not exist until onFinishInflate inflates the shared layout, looks them up, and pushes
 * the stored values through the public setters. The setters therefore depend on inflation having
 * finished, because until then the child view fields are null.
 */
package com.brivitra.clinical.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.clinical.components.ComponentLayouts;
import com.brivitra.clinical.components.StyleableResIds;
import com.brivitra.clinical.components.ViewIds;

/**
 * Simple custom view for sharing image, title, and subtitle display.
 */
public class LabeledImageView extends LinearLayout {

    // region Variables
    private ImageView imageView;
    private TextView titleView, subtitleView;

    /**
     * These values are kept past the constructor so that inflateContent can apply them once the
     * child views exist.
     */
    private Drawable image;
    private String title, subtitle;
    // endregion

    // region Constructors

    public LabeledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0);
    }
    // endregion

    // region Lifecycle
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // When the view is created without attributes, all three values stay null, so every part
        // is hidden once the content is inflated.
        if (attrs != null) {
            TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, StyleableResIds.toolbarAttrs, defStyle, 0);

            try {
                // Falls back to resource id 0 when the attribute is absent.
                int drawableResourceId = arr.getResourceId(StyleableResIds.colorIndex, 0);

                image = drawableResourceId != 0 ? AppCompatResources.getDrawable(getContext(), drawableResourceId) : null;
                title = arr.getString(StyleableResIds.sizeIndex);
                subtitle = arr.getString(StyleableResIds.textIndex);

            } finally {
                // Recycling in finally returns the TypedArray to its pool even if reading a value
                // throws.
                arr.recycle();
            }
        }
    }
    // endregion

    // region Inflation
    private void inflateContent() {
        // Inflating with this view as the attached root adds the layout's children to this view
        // and returns this view, which is why the cast to LinearLayout holds.
        LinearLayout viewLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(ComponentLayouts.labeledImageView, this);

        imageView = (ImageView) viewLayout.findViewById(ViewIds.image);
        setImage(image);

        titleView = (TextView) viewLayout.findViewById(ViewIds.title);
        setTitle(title);

        subtitleView = (TextView) viewLayout.findViewById(ViewIds.subtitle);
        setSubtitle(subtitle);

        // Children were just added and given content, so this view is laid out and drawn again.
        invalidate();
        requestLayout();
    }
    // endregion

    // region Child implementation
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateContent();
    }
    // endregion

    // region Visuals
    /**
     * Updates the header image.
     *
     * @param newImage New image to set.
     */
    public void setImage(Drawable newImage) {
        image = newImage;
        // A null drawable hides the ImageView with GONE, so it takes no space; the previous
        // drawable stays set on the ImageView and is not cleared.
        if (image != null) {
            imageView.setImageDrawable(image);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Updates the subtitle.
     *
     * @param text New subtitle.
     */
    public void setSubtitle(String text) {
        this.subtitle = text;
        // Null and empty text both hide the subtitle; any other text is shown.
        if (!TextUtils.isEmpty(this.subtitle)) {
            subtitleView.setText(this.subtitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
    }

    /**
     * Updates the title.
     *
     * @param text New title.
     */
    public void setTitle(String text) {

        this.title = text;
        // Uses the same rule as setSubtitle: null or empty text hides the title entirely.
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }
    // endregion
}
