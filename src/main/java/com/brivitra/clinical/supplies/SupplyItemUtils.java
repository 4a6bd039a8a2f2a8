/*
 * Collects stateless static helpers for supply documentation. They merge identifying fields from
 * one pick-list item into another while reporting clashes, build tooltip text for a supply or a
 * documented item, decide read-only state, test one-time supply pairs and tint views. Each helper
 * works only on its arguments.
 */
package com.brivitra.clinical.supplies;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.command.Supply;
import com.brivitra.haiku.android.text.TooltipBuilder;

import java.util.HashSet;
import java.util.Set;

public final class SupplyItemUtils {

    /**
     * Fields that mergeSupplyFields reports when the two items hold different non-empty values.
     */
    public enum ConflictField {
        Serial, Lot, Expiration, UniqueSupplyIdentifier
    }

    /**
     * Copies expiration, lot, serial and unique identifier from `from` into `to` when `to` has
     * none or the same value. When both hold different values, `to` keeps its own and the field is
     * added to the result. For example, lot "A" merged into lot "B" reports Lot, while lot "A"
     * merged into an empty lot sets "A". Non-clashing fields are copied even when others clash,
     * and an empty set means every field merged.
     */
    public static Set<ConflictField> mergeSupplyFields(final PickListItem from, final PickListItem to) {
        Set<ConflictField> conflicts = new HashSet<ConflictField>();

        // A one-time supply on `to` is replaced by a catalog supply from `from`; in every other
        // case `to` keeps its supply. Both supplies must be non-null.
        if (!from.getSupply().isOneTimeSupply() && to.getSupply().isOneTimeSupply()) {
            to.setSupply(from.getSupply());
        }

        if (from.getExpirationDate() != null) {
            if (to.getExpirationDate() != null && !to.getExpirationDate().equals(from.getExpirationDate())) {
                conflicts.add(ConflictField.Expiration);
            } else {
                to.setExpirationDate(from.getExpirationDate());
            }
        }

        if (!TextUtils.isEmpty(from.getLotNumber())) {
            if (!TextUtils.isEmpty(to.getLotNumber()) && !to.getLotNumber().equals(from.getLotNumber())) {
                conflicts.add(ConflictField.Lot);
            } else {
                to.setLotNumber(from.getLotNumber());
            }
        }

        if (!TextUtils.isEmpty(from.getSerialNumber())) {
            if (!TextUtils.isEmpty(to.getSerialNumber()) && !to.getSerialNumber().equals(from.getSerialNumber())) {
                conflicts.add(ConflictField.Serial);
            } else {
                to.setSerialNumber(from.getSerialNumber());
            }
        }

        if (!TextUtils.isEmpty(from.getUniqueSupplyIdentifier())) {
            if (!TextUtils.isEmpty(to.getUniqueSupplyIdentifier()) && !to.getUniqueSupplyIdentifier().equals(from.getUniqueSupplyIdentifier())) {
                conflicts.add(ConflictField.UniqueSupplyIdentifier);
            } else {
                to.setUniqueSupplyIdentifier(from.getUniqueSupplyIdentifier());
            }
        }

        return conflicts;
    }

    /**
     * Returns "" for a null supply or for a catalog supply with no display name. A one-time supply
     * shows its name or the unnamed label, and a catalog supply shows its name followed by the
     * record ID in brackets, for example "Gauze [1234]".
     */
    private static String describeSupply(final Context context, final Supply supply) {
        if (supply != null) {
            if (supply.isOneTimeSupply()) {
                return supply.isOneTimeSupplyWithEmptyName() ? context.getString(SupplyStrings.oneTimeSupplyUnnamed) : supply.getDisplayName();
            } else if (supply.getDisplayName() != null) {
                return String.format("%s [%s]", supply.getDisplayName(), supply.getRecordID());
            }
        }

        return "";
    }

    /**
     * Returns a {@link CharSequence} description of a supply
     * Does not include description of selected data item
     */
    public static CharSequence buildSupplyDetails(final Context context, final Supply supply, final LoadSettings.Response settings) {
        // The supply must be non-null: only the header tolerates null, and the lines below read
        // the supply directly.
        TooltipBuilder tip = new TooltipBuilder(context);

        tip.appendHeader(describeSupply(context, supply));

        tip.appendLabeledValue(SupplyStrings.itemTypeLabel, supply.getItemType());

        tip.appendLabeledValue(SupplyStrings.manufacturerLabel, supply.getManufacturer() != null ? supply.getManufacturer().getName() : "");
        tip.appendLabeledValue(SupplyStrings.catalogNumberLabel, supply.getManufacturer() != null ? supply.getManufacturer().getCatalogNumber() : "");

        if (!supply.isAuthorizedInPatientLocation()) {
            tip.appendNote(SupplyStrings.notAuthorizedInLocation);
        }

        // Latex notes appear only for latex products when settings do not hide them; a patient
        // latex allergy swaps the plain note for the warning.
        if (supply.getIsLatexProduct() && !settings.hideLatexIndicators()) {
            if (settings.patientHasLatexAllergy()) {
                tip.appendNote(SupplyStrings.latexAllergyWarning);
            } else {
                tip.appendNote(SupplyStrings.latexProduct);
            }
        }

        return tip;
    }

    /**
     * Returns a {@link CharSequence} description of a pickListItem
     */
    public static CharSequence buildItemDetails(final PickListItem pickListItem, final Context context, final DateFormatter formatter, final LoadSettings.Response settings) {
        TooltipBuilder tip = new TooltipBuilder(context);

        tip.appendHeader(describeSupply(context, pickListItem.getSupply()));

        tip.appendLabeledValue(SupplyStrings.serialNumberLabel, pickListItem.getSerialNumber());
        tip.appendLabeledValue(SupplyStrings.lotNumberLabel, pickListItem.getLotNumber());
        // Expiration is written as month/day/two-digit year, or left empty when absent.
        tip.appendLabeledValue(SupplyStrings.expirationDateLabel, pickListItem.getExpirationDate() != null ? formatter.formatDate(pickListItem.getExpirationDate(), "M/d/yy") : "");

        tip.appendCaptionedValue(settings.getUniqueSupplyIdentifierCaption(), pickListItem.getUniqueSupplyIdentifier());

        tip.appendLabeledValue(SupplyStrings.numberUsedLabel, formatter.formatNumber(pickListItem.getNumberUsed()));
        tip.appendLabeledValue(SupplyStrings.numberWastedLabel, formatter.formatNumber(pickListItem.getNumberWasted()));
        tip.appendLabeledValue(SupplyStrings.commentLabel, pickListItem.getComment());
        tip.appendLabeledValue(SupplyStrings.departmentLabel, pickListItem.getDepartment() != null ? pickListItem.getDepartment().getDisplayName() : "");
        tip.appendLabeledValue(SupplyStrings.documentedByLabel, pickListItem.getDocumentingUser());

        // The edit time is listed only when both times exist and the edit is strictly later than
        // the timestamp; an edit at the same instant gives an empty value.
        tip.appendLabeledValue(SupplyStrings.lastEditedLabel, pickListItem.getLastEditedTime() != null && pickListItem.getTimestamp() != null && pickListItem.getLastEditedTime().after(pickListItem.getTimestamp()) ?
                formatter.formatDateTime(pickListItem.getLastEditedTime()) : "");

        return tip;
    }

    /**
     * Read-only when either the encounter or the server info says so.
     */
    public static boolean isReadOnly(final Encounter encounter, final EpicSettings epicSettings) {
        return Encounter.isEncounterReadOnly(encounter)
                || epicSettings.getServerInfo().isReadOnly();
    }

    /**
     * Always false when other is not a PickListItem. Otherwise true when item's supply is one-time
     * and was not created from a primary barcode, or when other's supply is one-time. The item
     * must have a supply.
     */
    public static boolean isOneTimeSupplyPair(final PickListItem item, final SupplyHolder other) {
        if (!(other instanceof PickListItem)) return false;

        if (item.getSupply().isOneTimeSupply() && !item.getSupply().isCreatedFromPrimaryBarcode()) {
            return true;
        } else if (other.getSupply().isOneTimeSupply()) {
            return true;
        } else {
            return false;
        }
    }

    // Applies a single-colour background tint to the view.
    public static void tintView(final View view, final int color) {
        // An empty state set matches every view state, so the single colour applies in all states.
        final int[][] states = new int[][] {
                new int[0]
        };

        final int[] colors = new int[] {
                color
        };

        ViewCompat.setBackgroundTintList(view, new ColorStateList(states, colors));
    }
}
