/*
 * Caches a row's view together with its abbreviation text and icon views, looked up once by ID
 * when the holder is made, so that AbbreviationAdapter's binding can set them directly.
 */
package com.brivitra.clinical.flowsheets.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.ViewIds;

public class AbbreviationViewHolder extends RecyclerView.ViewHolder {
    public TextView abbreviationText;
    public ImageView iconImage;
    public View rowView;

    public AbbreviationViewHolder(View view) {
        super(view);

        // The whole item view serves as the click target and tooltip anchor in
        // AbbreviationAdapter.
        this.rowView = view;
        this.abbreviationText = (TextView)view.findViewById(ViewIds.abbreviation_text);
        this.iconImage = (ImageView)view.findViewById(ViewIds.icon_image);
    }
}
