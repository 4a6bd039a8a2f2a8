/*
 * Formats pick-list items for display using a context and a DateFormatter. It builds a usage
 * summary followed by a relative documentation time. It also fills 'label: value' text views, with
 * the value coloured and an optional icon and tooltip. Empty values hide their view unless an icon
 * is still to be shown.
 */
package com.brivitra.clinical.supplies;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.DateUtils;

import java.util.Date;

public class SupplyItemFormatter {

    private Context context;
    private DateFormatter formatter;

    public SupplyItemFormatter(final Context context, final DateFormatter formatter) {
        this.context = context;
        this.formatter = formatter;
    }

    @NonNull
    private String formatDate(final Date localTime) {
        // Gives "" for a null time. Today and yesterday get time-only wording, and any other day
        // gets the full date and time.
        if (localTime == null) return "";

        String dateText = "";

        if (DateUtils.isToday(localTime)) {
            dateText = context.getString(SupplyStrings.todayAt, formatter.formatTime(localTime));
        } else if (DateUtils.isYesterday(localTime)) {
            dateText = context.getString(SupplyStrings.yesterdayAt, formatter.formatTime(localTime));
        } else {
            dateText = context.getString(SupplyStrings.documentedOn, formatter.formatDateTime(localTime));
        }

        return dateText;
    }

    public DateFormatter getFormatter() {
        return formatter;
    }

    public CharSequence buildSummary(PickListItem item) {
        String usage = context.getString(SupplyStrings.usageSummary, getFormatter().formatNumber(item.getNumberUsed()), getFormatter().formatNumber(item.getNumberWasted()));

        SpannableStringBuilder b = new SpannableStringBuilder(usage);
        // The colour span covers only the usage text; because its end is exclusive, the space and
        // date appended next stay uncoloured.
        b.setSpan(new ForegroundColorSpan(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, PrefListAdapter.valueTextColor)), 0, b.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        b.append(" ");
        b.append(formatDate(item.getTimestamp()));

        return b;
    }

    // Set a 'label: data' style text field to null to have the entire view disappear
    public void setLabelText(final TextView field, final String label, final String data) {
        // With no icon passed, the field is hidden whenever data is null or empty.
        setLabelWithIcon(field, label, data, 0, false, "");
    }

    public void setLabelWithIcon(final TextView field, final String label, final String data, @DrawableRes final int iconResId, final boolean leftDrawable, final String iconTooltip) {
        // The view stays visible for an icon alone, giving for example "Lot: " with the icon but
        // no value.
        if (TextUtils.isEmpty(data) && iconResId == 0) {
            field.setVisibility(View.GONE);
        } else {
            field.setVisibility(View.VISIBLE);
            SpannableStringBuilder b = new SpannableStringBuilder(label != null ? label : "");
            // The ": " separator follows only a non-empty label; a null label yields just the
            // value.
            if (b.length() > 0) b.append(": ");

            if (!TextUtils.isEmpty(data)) {
                SpannableString dataBlock = new SpannableString(data);
                int color = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, PrefListAdapter.valueTextColor);
                dataBlock.setSpan(new ForegroundColorSpan(color), 0, data.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                b.append(dataBlock);
            }

            field.setText(b);

            if (iconResId != 0) {
                Drawable icon = context.getResources().getDrawable(iconResId);

                if (leftDrawable) {
                    field.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                } else {
                    field.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                }

                field.setCompoundDrawablePadding((int)context.getResources().getDimension(DimenRes.compoundDrawablePadding));

                // A tooltip is attached only when there is an icon and the tooltip text is
                // non-empty.
                if (!TextUtils.isEmpty(iconTooltip)) {
                    RoverToolTipViewGroup.attachToolTip(field, iconTooltip);
                }
            } else {
                // Clears any icon left by an earlier call on the same field.
                field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * A null date becomes an empty string, so the field hides unless an icon is given; the icon
     * always sits on the left.
     */
    public void setDateLabel(TextView field, final String label, final Date data, @DrawableRes final int iconResId, final String iconTooltip) {
        String dateString = data != null ? formatter.formatDate(data, "M/d/yy") : "";
        setLabelWithIcon(field, label, dateString, iconResId, true, iconTooltip);
    }
}
