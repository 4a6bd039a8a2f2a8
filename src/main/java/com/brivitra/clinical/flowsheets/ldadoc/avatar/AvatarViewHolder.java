/*
 * Row holder for the avatar list. It finds its icon, label and overlay views once and exposes
 * setters, so the adapter can rebind rows without searching the layout again.
 */
package com.brivitra.clinical.flowsheets.ldadoc.avatar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.ViewIds;

/**
 * RecyclerView reuses holders across positions, so the adapter sets the icon, label, overlay and
 * selected state on every bind to replace the previous item's values.
 */
public class AvatarViewHolder extends RecyclerView.ViewHolder {
    /// <summary>
    /// The root view of this view holder.
    /// </summary>
    View rootView;

    /// <summary>
    /// The icon view within the element.
    /// </summary>
    ImageView iconView;

    /// <summary>
    /// The text label view within the element.
    /// </summary>
    TextView labelView;

    /// <summary>
    /// The overlay view within the element.
    /// </summary>
    ImageView overlayView;

    public AvatarViewHolder(View view) {
        super(view);

        rootView = view;
        // The casts assume the inflated row layout holds these ids with these view types.
        iconView = (ImageView) view.findViewById(ViewIds.avatarListItemIcon);
        labelView = (TextView) view.findViewById(ViewIds.avatarListItemLabel);
        overlayView = (ImageView) view.findViewById(ViewIds.avatarListItemOverlay);

        // Starts with the unselected tinted overlay; binding replaces it according to the item's
        // selected flag.
        setOverlay(FlowsheetUtils.getTintedIcon(false, view.getContext()));
    }

    /// <summary>
    /// Gets the root view of this view holder.
    /// </summary>
    public View getRootView() {
        return rootView;
    }

    /// <summary>
    /// Gets the text label view within the element.
    /// </summary>
    public TextView getLabelView() {
        return labelView;
    }

    /// <summary>
    /// Sets the overlay image to display over the element--used to draw a selection indicator.
    /// </summary>
    public void setOverlay(Drawable drawable) {
        overlayView.setImageDrawable(drawable);
    }

    /// <summary>
    /// Sets the icon bitmap to be displayed within the element.
    /// </summary>
    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    /// <summary>
    /// Sets the text displayed within the element.
    /// </summary>
    public void setLabel(String label) {
        labelView.setText(label);
    }
}
