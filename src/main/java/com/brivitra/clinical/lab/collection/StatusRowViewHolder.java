/*
 * Styles one status row from an integer type and a text: types 2 and 6 get the error look, 4 and 5
 * the warning look, and anything else the default. This is the same grouping
 * OrderDetailsViewHolder uses for its backgrounds.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.AppColors;
import com.brivitra.haiku.android.AppDrawables;
import app.resource.ids.AppIds;
import app.core.graphics.ColorUtils;

public class StatusRowViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View rootView;

    private ImageView iconView;
    private TextView labelView;

    public StatusRowViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
        this.rootView = itemView;

        iconView = itemView.findViewById(AppIds.status_icon);
        labelView = itemView.findViewById(AppIds.status_label);
    }

    public void bindStatus(final int type, final String statusText) {

        labelView.setText(statusText);
        // Every branch sets the background, icon visibility and text color, so a recycled row
        // never keeps the previous row's look. The default branch hides the icon instead of
        // replacing its drawable.
        switch (type){
            case 2:
            case 6:
                rootView.setBackgroundColor(ColorUtils.getThemeColor(context, AppColors.error_background));
                iconView.setImageDrawable(context.getResources().getDrawable(AppDrawables.ic_error));
                iconView.setVisibility(View.VISIBLE);
                // The error branch uses a fixed white text color and the warning branch a fixed
                // black, while the default branch takes its text color from the theme.
                labelView.setTextColor(Color.WHITE);
                break;
            case 4:
            case 5:
                rootView.setBackgroundColor(ColorUtils.getThemeColor(context, AppColors.warning_background));
                iconView.setImageDrawable(context.getResources().getDrawable(AppDrawables.ic_warning));
                iconView.setVisibility(View.VISIBLE);
                labelView.setTextColor(Color.BLACK);
                break;
            default:
                rootView.setBackgroundColor(ColorUtils.getThemeColor(context, AppColors.default_background));
                iconView.setVisibility(View.GONE);
                labelView.setTextColor(ColorUtils.getThemeColor(context, AppColors.default_text));
                break;
        }

    }

}
