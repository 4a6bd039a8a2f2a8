/*
 * Shows a picked supply as a read-only row with a tooltip listing its details. The constructor
 * finds the views and wires the clicks once. bind colors the row, flags unnamed one-time supplies
 * and fills each labelled line through the SupplyItemFormatter. Clicking the row or the change
 * button passes the current item to the listener.
 */
package com.brivitra.clinical.supplies.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.supplies.SupplyColors;
import com.brivitra.clinical.supplies.SupplyDrawables;
import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.clinical.supplies.SupplyIds;
import com.brivitra.clinical.supplies.SupplyItemFormatter;
import com.brivitra.clinical.supplies.SupplyItemUtils;
import com.brivitra.clinical.supplies.SupplyLayouts;
import com.brivitra.clinical.supplies.SupplyStrings;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;

import app.core.graphics.ColorUtils;

class SupplyInfoViewHolder extends SupplyIconViewHolder {
    private final View selectButton;

    private final TextView serialNumberText;
    private final TextView lotNumberText;
    private final TextView expirationText;
    private final TextView commentText;
    private final TextView usageText;
    private final ImageView warningIcon;
    private final TextView uniqueIdentifierText;

    private final TextView reasonText;

    private final TextView locationText;

    SupplyInfoViewHolder(SupplyItemViewListener listener, ViewGroup container) {
        super(container, SupplyLayouts.supply_info_item, listener);
        selectButton = itemView.findViewById(SupplyIds.change_button);
        // The change button's tooltip is registered once, at construction.
        RoverToolTipViewGroup.registerToolTip(selectButton);
        warningIcon = itemView.findViewById(SupplyIds.warning_icon);
        serialNumberText = itemView.findViewById(SupplyIds.serial_number);
        lotNumberText = itemView.findViewById(SupplyIds.lot_number);
        expirationText = itemView.findViewById(SupplyIds.expiration_text);
        commentText = itemView.findViewById(SupplyIds.comment_text);
        usageText = itemView.findViewById(SupplyIds.usage_text);
        uniqueIdentifierText = itemView.findViewById(SupplyIds.unique_identifier);

        reasonText = itemView.findViewById(SupplyIds.wasted_reason_text);

        locationText = itemView.findViewById(SupplyIds.location_text);

        // item is read at click time, so the row always reports the most recently bound item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onItemSelected(item);
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes only PickListItem instances are bound to this holder.
                getListener().onRemoveItem((PickListItem) item);
            }
        });
    }

    /**
     * Picks the row color by priority. An unnamed one-time supply comes first. Next, a warning
     * color is used for an expired item, or for a latex product when the patient has a latex
     * allergy and latex indicators are not hidden. Otherwise the plain background is used. For
     * example, an unnamed one-time supply that is also expired gets the empty-name color.
     */
    private int backgroundColorFor(PickListItem item, LoadSettings.Response settings) {
        if (item.getSupply().isOneTimeSupplyWithEmptyName()) {
            return ColorUtils.getColor(getContext(), SupplyColors.empty_name_background);
        } else if (item.isExpired() || (settings.patientHasLatexAllergy() &&
                item.getSupply().getIsLatexProduct() && !settings.hideLatexIndicators())) {
            return ColorUtils.getColor(getContext(), SupplyColors.warning_background);
        } else {
            return ColorUtils.getColor(getContext(), SupplyColors.item_background);
        }
    }

    @Override
    void bind(final SupplyHolder item, int position,
              int numItems, SupplyItemFormatter textBuilder, LoadSettings.Response settings) {
        super.bind(item, position, numItems, textBuilder, settings);

        // Settings are required for the color, identifier and tooltip choices below.
        if (settings == null) {
            throw new IllegalStateException("Supply settings must be set in order to show populate view!");
        }
        PickListItem pickListItem = (PickListItem) item;
        // The tooltip text is rebuilt on every bind from the item, the formatter and the settings.
        RoverToolTipViewGroup.setToolTip(itemView, SupplyItemUtils.buildItemDetails(pickListItem,
                getContext(), textBuilder.getFormatter(), settings));

        itemView.setBackgroundColor(backgroundColorFor(pickListItem, settings));

        // For an unnamed one-time supply, the title is replaced with a fixed placeholder string
        // and the warning icon is shown.
        if (pickListItem.getSupply().isOneTimeSupplyWithEmptyName()) {
            titleView.setText(SupplyStrings.unnamed_supply);
            warningIcon.setVisibility(View.VISIBLE);
        } else {
            warningIcon.setVisibility(View.GONE);
        }

        textBuilder.setLabelText(serialNumberText, getContext().getString(SupplyStrings.serial_number_label), pickListItem.getSerialNumber());
        textBuilder.setLabelText(lotNumberText, getContext().getString(SupplyStrings.lot_number_label), pickListItem.getLotNumber());

        // 0 is passed when the item is not expired, so no background resource id is supplied.
        int bgResource =
                pickListItem.isExpired() ? SupplyDrawables.expired_background : 0;
        textBuilder.setDateLabel(expirationText, getContext().getString(SupplyStrings.expiration_label), pickListItem.getExpirationDate(),
                bgResource, getContext().getString(SupplyStrings.expired));

        textBuilder.setLabelText(commentText, getContext().getString(SupplyStrings.comment_label), pickListItem.getComment());

        // The used and wasted counts share one line, built from the usage_format string with an
        // empty label.
        textBuilder.setLabelText(usageText, "", getContext().getString(
                SupplyStrings.usage_format,
                textBuilder.getFormatter().formatNumber(pickListItem.getNumberUsed()),
                textBuilder.getFormatter().formatNumber(pickListItem.getNumberWasted())));

        // When identifiers are off, the line is set to an empty label and value instead of keeping
        // text from an earlier binding.
        if (settings.enableUniqueSupplyIdentifiers()) {
            textBuilder.setLabelText(uniqueIdentifierText,
                    settings.getUniqueSupplyIdentifierCaption(),
                    ((PickListItem) item).getUniqueSupplyIdentifier());
        } else {
            textBuilder.setLabelText(uniqueIdentifierText, "", "");
        }
        // Reason and location are shown through the item's own string getters, so how a null
        // reason or location appears depends on those getters.
        textBuilder.setLabelText(reasonText, getContext().getString(SupplyStrings.wasted_reason_label),
                pickListItem.getReasonSupplyWasWastedString());
        textBuilder.setLabelText(locationText, getContext().getString(SupplyStrings.location_label),
                ((PickListItem) item).getInventoryLocationString());

    }
}
