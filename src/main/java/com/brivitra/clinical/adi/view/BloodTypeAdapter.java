/*
 * Supplies blood type rows to a blankable list, with the blank entry at position 0, a hint string
 * and a per-item layout. Each row shows a title and a subtitle taken from the item's resource ids.
 * The required indicator on the blank row is hidden when the field is not required.
 */
package com.brivitra.clinical.adi.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.barcode.scan.LayoutIds;
import app.barcode.scan.StringIds;
import app.barcode.scan.ViewIds;
import app.donation.model.BloodTypeData;

import java.util.List;

public class BloodTypeAdapter extends BlankableListAdapter<BloodTypeData> {

    private final boolean required;

    public BloodTypeAdapter(Context context, List<BloodTypeData> content, boolean required) {
        super(context, content, true);
        this.required = required;
    }

    @Override
    protected int getHintResource() {
        return StringIds.blood_type_hint;
    }

    @Override
    protected int getLayoutResource() {
        return LayoutIds.blood_type_item;
    }

    @Override
    protected void onEmptyViewBound(View view) {
        // This only hides the indicator. A required adapter leaves the layout's own visibility of
        // the indicator as it is.
        if (!required) {
            view.findViewById(ViewIds.required_indicator).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getBlankPosition() {
        return 0;
    }

    @Override
    protected String itemText(Context context, BloodTypeData item) {
        // The item's text is resolved from its string resource id against the given context.
        return context.getString(item.getTypeStringResId());
    }

    @Override
    protected void bindItemView(View view, BloodTypeData item) {
        TextView title = (TextView) view.findViewById(ViewIds.blood_type_title);
        TextView subtitle = (TextView) view.findViewById(ViewIds.blood_type_subtitle);

        // The row's enabled state is copied onto both labels so that disabled rows show disabled
        // text.
        title.setEnabled(view.isEnabled());
        subtitle.setEnabled(view.isEnabled());

        // A resource id of 0 means there is no title. The label is then collapsed with GONE
        // instead of showing empty text; the subtitle below follows the same rule.
        if (item.getDisplayTitleResId() != 0) {
            title.setVisibility(View.VISIBLE);
            title.setText(item.getDisplayTitleResId());
        } else {
            title.setVisibility(View.GONE);
        }

        if (item.getDisplaySubtitleResId() != 0) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(item.getDisplaySubtitleResId());
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }
}
