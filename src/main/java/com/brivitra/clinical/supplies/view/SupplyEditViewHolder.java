/*
 * Binds one picked supply to an editable row and writes every edit straight back into that
 * PickListItem. The constructor looks up the views, tints the buttons and attaches listeners once.
 * bind then points the shared pickListItem field at the current item and fills the views from it,
 * so every listener acts on whichever item was bound last. Which sections appear depends on the
 * item (one-time supply, inventory locations, wasted count) and on the LoadSettings response
 * (serial/lot/expiration hiding, unique identifiers). The count buttons update the model and their
 * text together, and the wasted count also decides whether the waste-reason picker is shown.
 */
package com.brivitra.clinical.supplies.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.controls.InputControls.GenericCategorySpinner;
import com.brivitra.clinical.controls.RecordAdapter;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.supplies.SupplyColors;
import com.brivitra.clinical.supplies.SupplyDrawables;
import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.clinical.supplies.SupplyIds;
import com.brivitra.clinical.supplies.SupplyItemFormatter;
import com.brivitra.clinical.supplies.SupplyItemUtils;
import com.brivitra.clinical.supplies.SupplyLayouts;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;

import app.core.graphics.ColorUtils;

/**
 * Represents a view holder for editable list contents
 */
class SupplyEditViewHolder extends SupplyIconViewHolder {

    /**
     * The item currently bound to this row, null until the first bind. Every listener below reads
     * it when its event fires, so a listener firing before the first bind would fail on the null.
     */
    private PickListItem pickListItem;

    //Supply header
    private final AppCompatButton changeButton;
    /**
     * Either header button disables both buttons when clicked, and only bind turns them back on,
     * so each row accepts one header action per binding.
     */
    private final AppCompatButton deleteButton;

    private final EditText commentField;

    private final Spinner locationSpinner;
    private final View locationContainer;

    /**
     * Switched between VISIBLE and INVISIBLE rather than GONE while the expiration section is
     * shown, so it keeps its space in the layout.
     */
    private final View expiredIndicator;
    private final TextView expirationDateView;

    private final TextView expirationLabel;

    private final EditText uniqueIdentifierField;

    private final TextView uniqueIdentifierLabel;

    private final EditText lotNumberField;

    private final TextView lotNumberLabel;

    private final EditText serialNumberField;

    private final TextView serialNumberLabel;

    //Supply usage
    private final View oneTimeContainer;
    private final EditText displayNameField;
    /**
     * Shown while the one-time supply's display name is blank after trimming, for example a name
     * made only of spaces.
     */
    private final View displayNameError;
    private final View wastedReasonContainer;
    /**
     * Its selection is kept only while the wasted count is above zero;
     * updateWastedReasonVisibility clears it otherwise.
     */
    private final GenericCategorySpinner<GenericCategory> wasteReasonSpinner;

    private final TextView numberUsedText;
    private final TextView numberWastedText;
    private final View wastedMinusButton;
    private final View wastedPlusButton;
    private final View usedMinusButton;
    private final View usedPlusButton;


    /**
     * Listeners are attached once here and not in bind, so they never stack across rebinds. They
     * reach the current row data through the pickListItem field.
     */
    SupplyEditViewHolder(SupplyItemViewListener listener, ViewGroup parent) {
        super(parent, SupplyLayouts.supply_edit_item, listener);

        expirationDateView = itemView.findViewById(SupplyIds.expiration_date);
        expirationLabel = itemView.findViewById(SupplyIds.expiration_label);
        expiredIndicator = itemView.findViewById(SupplyIds.expired_indicator);

        changeButton = itemView.findViewById(SupplyIds.change_button);
        // The change icon is tinted in code and placed in the button's left compound-drawable slot
        // at its intrinsic size.
        Drawable drawable = getContext().getResources().getDrawable(SupplyDrawables.ic_change);
        ColorUtils.tintDrawable(drawable, getContext(), SupplyColors.change_icon_tint);
        changeButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        deleteButton = itemView.findViewById(SupplyIds.delete_button);
        SupplyItemUtils.tintView(deleteButton,
                ColorUtils.getColor(getContext(), SupplyColors.delete_button_tint));


        locationContainer = itemView.findViewById(SupplyIds.location_container);
        locationSpinner = itemView.findViewById(SupplyIds.location_spinner);
        uniqueIdentifierField = itemView.findViewById(SupplyIds.unique_identifier);
        uniqueIdentifierLabel = itemView.findViewById(SupplyIds.unique_identifier_label);

        lotNumberField = itemView.findViewById(SupplyIds.lot_number);
        lotNumberLabel = itemView.findViewById(SupplyIds.lot_number_label);

        serialNumberField = itemView.findViewById(SupplyIds.serial_number);
        serialNumberLabel = itemView.findViewById(SupplyIds.serial_number_label);

        commentField = itemView.findViewById(SupplyIds.comment_field);

        oneTimeContainer = itemView.findViewById(SupplyIds.one_time_container);
        displayNameField = itemView.findViewById(SupplyIds.display_name_field);
        displayNameError = itemView.findViewById(SupplyIds.display_name_error);

        wastedReasonContainer = itemView.findViewById(SupplyIds.wasted_reason_container);
        wasteReasonSpinner = itemView.findViewById(SupplyIds.wasted_reason_spinner);

        numberUsedText = itemView.findViewById(SupplyIds.number_used);
        numberWastedText = itemView.findViewById(SupplyIds.number_wasted);

        wastedMinusButton = itemView.findViewById(SupplyIds.wasted_minus_button);
        wastedPlusButton = itemView.findViewById(SupplyIds.wasted_plus_button);

        usedMinusButton = itemView.findViewById(SupplyIds.used_minus_button);
        usedPlusButton = itemView.findViewById(SupplyIds.used_plus_button);

        Context context = getContext();
        int counterButtonColor = SupplyColors.counter_button_tint;
        // All four counter buttons get the same tint color.
        SupplyItemUtils.tintView(usedPlusButton, ColorUtils.getColor(context, counterButtonColor));
        SupplyItemUtils.tintView(usedMinusButton, ColorUtils.getColor(getContext(), counterButtonColor));
        SupplyItemUtils.tintView(wastedPlusButton, ColorUtils.getColor(getContext(), counterButtonColor));
        SupplyItemUtils.tintView(wastedMinusButton, ColorUtils.getColor(getContext(), counterButtonColor));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling both buttons before notifying the listener keeps a second tap on
                // either button from firing again until bind re-enables them.
                deleteButton.setEnabled(false);
                changeButton.setEnabled(false);
                // pickListItem is read at click time, not captured at construction, so it refers
                // to the latest binding.
                getListener().onRemoveItem(pickListItem);
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButton.setEnabled(false);
                changeButton.setEnabled(false);
                getListener().onRemoveItem(pickListItem);
            }
        });

        displayNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke updates the supply's display name and re-checks the blank-name
                // error, so the error marker follows the field as the user types.
                pickListItem.getSupply().setDisplayName(s.toString());
                updateDisplayNameError(pickListItem);
            }
        });

        commentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText calls in bind also land here and write the bound value back into the
                // same item. That only works because bind assigns pickListItem before calling
                // setText.
                pickListItem.setComment(s.toString());
            }
        });

        lotNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pickListItem.setLotNumber(s.toString());
            }
        });

        serialNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pickListItem.setSerialNumber(s.toString());
            }
        });

        uniqueIdentifierField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pickListItem.setUniqueSupplyIdentifier(s.toString());
            }
        });
        expirationDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit itself happens in the listener, which receives the current expiration
                // date. This row shows a new date only after it is bound again.
                getListener().onExpirationChanged(pickListItem.getExpirationDate());
            }
        });
        wasteReasonSpinner.setChangeListener(new ValueCallback() {
            @Override
            public void accept(Object value) {
                // The untyped callback value is cast to GenericCategory and stored as the item's
                // waste reason.
                pickListItem.setReasonSupplyWasWasted((GenericCategory) value);
            }
        });
        usedPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The used count has no upper bound here. The text is re-rendered from the model
                // so the two stay in step.
                pickListItem.setNumberUsed(pickListItem.getNumberUsed() + 1);
                numberUsedText.setText(textBuilder.getFormatter().formatNumber(pickListItem.getNumberUsed()));
            }
        });
        usedMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below zero: at 0 the click leaves the model unchanged and
                // re-renders the same value.
                if (pickListItem.getNumberUsed() > 0) {
                    pickListItem.setNumberUsed(pickListItem.getNumberUsed() - 1);
                }
                numberUsedText.setText(textBuilder.getFormatter().formatNumber(pickListItem.getNumberUsed()));
            }
        });
        wastedPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickListItem.setNumberWasted(pickListItem.getNumberWasted() + 1);
                numberWastedText.setText(textBuilder.getFormatter().formatNumber(pickListItem.getNumberWasted()));
                // Raising the wasted count from 0 to 1 reveals the reason picker through
                // updateWastedReasonVisibility.
                updateWastedReasonVisibility(pickListItem);
            }
        });
        wastedMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickListItem.getNumberWasted() > 0) {
                    pickListItem.setNumberWasted(pickListItem.getNumberWasted() - 1);
                }
                numberWastedText.setText(textBuilder.getFormatter().formatNumber(pickListItem.getNumberWasted()));
                // Taking the count from 1 to 0 hides the picker and clears the stored reason, so a
                // reason must be chosen again after a later increase.
                updateWastedReasonVisibility(pickListItem);
            }
        });
    }

    /**
     * Builds a fresh adapter from the supply's location list on every bind. The item's own
     * location takes priority; otherwise the supply default is added to the list if missing and
     * then selected. With neither, no explicit selection is made.
     */
    private void bindInventoryLocations() {
        final RecordAdapter adapter =
                new RecordAdapter(pickListItem.getSupply().getInventoryLocations());
        locationSpinner.setAdapter(adapter);
        if(pickListItem.getInventoryLocation() != null) {
            // indexOf finds the stored location only if it equals an entry in the supply's list.
            locationSpinner.setSelection(pickListItem.getSupply().getInventoryLocations().indexOf(pickListItem.getInventoryLocation()));
        } else if (pickListItem.getSupply().getDefaultInventoryLocation() != null) {
            // bind has already appended the default before calling this method, so when reached
            // from bind the contains test is true. The test keeps the list free of duplicates.
            if (!pickListItem.getSupply().getInventoryLocations().contains(pickListItem.getSupply().getDefaultInventoryLocation())) {
                pickListItem.getSupply().getInventoryLocations().add(pickListItem.getSupply().getDefaultInventoryLocation());
            }
            locationSpinner.setSelection(pickListItem.getSupply().getInventoryLocations().indexOf(pickListItem.getSupply().getDefaultInventoryLocation()));
        }
        // Attached after the initial setSelection. A later selection replaces the item's location
        // with the chosen adapter entry, and losing the selection stores null.
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pickListItem.setInventoryLocation(adapter.getItem(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pickListItem.setInventoryLocation(null);
            }
        });
    }

    private void updateDisplayNameError(PickListItem pickListItem) {
        // The name is trimmed before the emptiness check, so a name of only whitespace counts as
        // missing.
        if (TextUtils.isEmpty(pickListItem.getSupply().getDisplayName().trim())) {
            displayNameError.setVisibility(View.VISIBLE);
        } else {
            displayNameError.setVisibility(View.GONE);
        }

    }

    /**
     * The wasted count alone decides this section. Above zero, the container and spinner are
     * shown. At zero, both are hidden, the spinner is reset to its empty entry and the item's
     * reason is nulled, so after this runs a zero count never carries a reason.
     */
    private void updateWastedReasonVisibility(PickListItem pickListItem) {
        if (pickListItem.getNumberWasted() > 0) {
            wastedReasonContainer.setVisibility(View.VISIBLE);
            wasteReasonSpinner.setVisibility(View.VISIBLE);
        } else {
            wastedReasonContainer.setVisibility(View.GONE);
            wasteReasonSpinner.setVisibility(View.GONE);
            wasteReasonSpinner.selectEmptyItem();
            pickListItem.setReasonSupplyWasWasted(null);
        }
    }

    @Override
    void bind(SupplyHolder item, int position, int numItems,
              SupplyItemFormatter textBuilder, LoadSettings.Response settings) {
        // Runs the base and icon binding first, then re-enables the header buttons that an earlier
        // click may have disabled.
        super.bind(item, position, numItems, textBuilder, settings);

        deleteButton.setEnabled(true);
        changeButton.setEnabled(true);
        // Must be assigned before any setText below, because those calls trigger the text watchers
        // that write into pickListItem.
        pickListItem = (PickListItem) item;

        // One-time supplies replace the title with an editable name field and its blank-name
        // marker; regular supplies show the title and hide both.
        if (pickListItem.getSupply().isOneTimeSupply()) {
            titleView.setVisibility(View.GONE);
            oneTimeContainer.setVisibility(View.VISIBLE);
            displayNameField.setVisibility(View.VISIBLE);
            displayNameField.setText(pickListItem.getSupply().getDisplayName());
            updateDisplayNameError(pickListItem);
        } else {
            titleView.setVisibility(View.VISIBLE);
            oneTimeContainer.setVisibility(View.GONE);
            displayNameField.setVisibility(View.GONE);
        }

        commentField.setText(pickListItem.getComment());

        // A single setting hides serial, lot and expiration together, including the expired
        // marker.
        if (settings.shouldHideSerialLotExpiration()) {
            serialNumberField.setVisibility(View.GONE);
            serialNumberLabel.setVisibility(View.GONE);
            lotNumberField.setVisibility(View.GONE);
            lotNumberLabel.setVisibility(View.GONE);
            expirationDateView.setVisibility(View.GONE);
            expirationLabel.setVisibility(View.GONE);
            expiredIndicator.setVisibility(View.GONE);
        } else {
            serialNumberField.setText(pickListItem.getSerialNumber());
            lotNumberField.setText(pickListItem.getLotNumber());

            if (pickListItem.getExpirationDate() != null) {
                // Uses the fixed pattern M/d/yy: month and day without leading zeros and a
                // two-digit year. A null date clears the text instead.
                expirationDateView.setText(textBuilder.getFormatter().formatDate(pickListItem.getExpirationDate(), "M/d/yy"));
            } else {
                expirationDateView.setText("");
            }
            if (pickListItem.isExpired()) {
                expiredIndicator.setVisibility(View.VISIBLE);
            } else {
                expiredIndicator.setVisibility(View.INVISIBLE);
            }
            // The tooltip is registered on every bind while this section is shown.
            RoverToolTipViewGroup.registerToolTip(expiredIndicator);
        }

        if (settings.enableUniqueSupplyIdentifiers()) {
            uniqueIdentifierField.setVisibility(View.VISIBLE);
            uniqueIdentifierLabel.setVisibility(View.VISIBLE);
            // The label text comes from settings rather than a fixed string resource.
            uniqueIdentifierLabel.setText(settings.getUniqueSupplyIdentifierCaption());
            uniqueIdentifierField.setText(pickListItem.getUniqueSupplyIdentifier());
            uniqueIdentifierField.setEnabled(true);
        }  else {
            uniqueIdentifierField.setVisibility(View.GONE);
            uniqueIdentifierLabel.setVisibility(View.GONE);
        }

        // A supply whose only location is its default still gets a spinner: an empty list becomes
        // a list holding just the default before the emptiness check below. This changes the
        // supply's own list, and the contains test stops the default from being added again on
        // rebind.
        if (pickListItem.getSupply().getDefaultInventoryLocation() != null) {
            if (!pickListItem.getSupply().getInventoryLocations().contains(pickListItem.getSupply().getDefaultInventoryLocation())) {
                pickListItem.getSupply().getInventoryLocations().add(pickListItem.getSupply().getDefaultInventoryLocation());
            }
        }
        if (!pickListItem.getSupply().getInventoryLocations().isEmpty()) {
            bindInventoryLocations();
            locationSpinner.setVisibility(View.VISIBLE);
            locationContainer.setVisibility(View.VISIBLE);
        } else {
            locationContainer.setVisibility(View.GONE);
            locationSpinner.setVisibility(View.GONE);
        }
        // Items must be loaded before setSelection can restore the stored reason. The visibility
        // update runs last, so a zero wasted count clears any reason restored here.
        wasteReasonSpinner.setItems(settings.getReasonsSupplyWasWasted(), DataRequirement.None);
        wasteReasonSpinner.setSelection(pickListItem.getReasonSupplyWasWasted());
        updateWastedReasonVisibility(pickListItem);

        DateFormatter formatter = textBuilder.getFormatter();
        // The counters are written last, using the formatter this bind received.
        numberUsedText.setText(formatter.formatNumber(pickListItem.getNumberUsed()));
        numberWastedText.setText(formatter.formatNumber(pickListItem.getNumberWasted()));

    }
}
