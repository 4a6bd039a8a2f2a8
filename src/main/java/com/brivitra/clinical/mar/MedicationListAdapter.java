/*
 * Builds each row of the medication list. The base adapter supplies the inflated item view.
 * getView then fills in the status color bar, the medication name and a stack of "Label: value"
 * rows. The scanned dose amount and its unit category are read once in the constructor and kept
 * for the adapter's life, so every row compares its ordered dose against the same scanned dose.
 * The row helpers create TextViews in code and append them to the item's property container.
 * getView clears that container first, so a recycled view never keeps rows from an earlier item.
 */
package com.brivitra.clinical.mar;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderAttribute;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.clinical.mar.display.MedStatusText;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.model.CategoryValue;

import androidx.appcompat.widget.ThemeUtils;

import java.util.List;

public class MedicationListAdapter extends BaseArrayAdapter<Medication> {
    private Context context;
    /**
     * Captured once at construction. isDoseChanged compares against them only when both the amount
     * and the category are non-null.
     */
    private String scannedDoseAmount;
    private CategoryValue scannedDoseCategory;

    public MedicationListAdapter(Context context,
                                 List<Medication> medications,
                                 AdditionalInfo additionalInfo,
                                 SystemSettings systemSettings,
                                 DateFormatter host) {
        super(context, medications, host);
        this.context = context;
        scannedDoseAmount = additionalInfo.getScannedDose();
        // The scanned unit is resolved to a category through the system dose units. If it resolves
        // to null, no dose row is ever flagged as changed.
        scannedDoseCategory = systemSettings.getDoseUnits().getCategory(additionalInfo.getScannedDoseUnit());
    }

    /**
     * Resolves the label from a string resource, then delegates to addLabeledRow.
     */
    private View addLabeledRowFromRes(ViewGroup parent, int labelRes, String value, boolean isBold) {
        return addLabeledRow(parent, getContext().getString(labelRes), value, isBold);
    }

    /**
     * Creates one TextView reading "label: value" in which only the value part is colored, appends
     * it to parent, and returns it so callers can adjust it further, as addIndentedRow does with
     * padding. isBold does not change the font; it adds the mismatch icon after the text, padded
     * by the indent dimension.
     */
    private View addLabeledRow(ViewGroup parent, String label, String value, boolean isBold) {
        SpannableString formattedValue = new SpannableString(value);
        int color = ThemeUtils.getThemeAttrColor(getContext(), MarColorIds.valueText);
        // value must not be null, because value.length() is called here. The callers that check
        // TextUtils.isEmpty first guarantee this.
        formattedValue.setSpan(new ForegroundColorSpan(color), 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The label is added uncolored ahead of the colored value. For example, label "Dose" and
        // value "5 mg" give "Dose: 5 mg", with only "5 mg" tinted.
        SpannableStringBuilder inputText = new SpannableStringBuilder(label);
        inputText.append(": ");
        inputText.append(formattedValue);

        TextView textView = new TextView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextAppearance(getContext(), AdminTimeColors.propertyTextAppearance);
        textView.setText(inputText);

        if (isBold) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(AdminIconIds.mismatchIcon), null);
            textView.setCompoundDrawablePadding((int) context.getResources().getDimension(DimenRes.IndentPaddingRes));
        }

        parent.addView(textView);
        return textView;
    }

    /**
     * Used for PCA dosing parameters. The row is shifted right by the indent dimension, in pixels,
     * so it reads as nested under the PCA title.
     */
    private void addIndentedRow(LinearLayout container, String label, String value) {
        View row = addLabeledRow(container, label, value, false);
        row.setPadding(context.getResources().getDimensionPixelOffset(DimenRes.IndentPaddingRes), 0, 0, 0);
    }

    /**
     * Skips null or empty values, so callers can pass optional fields directly.
     */
    private void addRowIfPresent(LinearLayout container, int labelRes, String value) {
        if (!TextUtils.isEmpty(value))
            addLabeledRowFromRes(container, labelRes, value, false);
    }

    /**
     * Same empty check as addRowIfPresent, but shouldBold is passed through so the mismatch icon
     * can appear.
     */
    private void addHighlightedRowIfPresent(LinearLayout container, int labelRes, String value, boolean shouldBold) {
        if (!TextUtils.isEmpty(value)) {
            addLabeledRowFromRes(container, labelRes, value, shouldBold);
        }
    }

    /**
     * Returns false whenever the scanned amount or category is missing, and never flags a feeding
     * order. Otherwise the scanned dose is wrapped in a Dose, and Medication decides whether it
     * differs from the ordered value for AdminFieldType.Dose.
     */
    private boolean isDoseChanged(Medication med) {
        if (scannedDoseCategory != null && scannedDoseAmount != null && !med.getIsFeedingOrder()) {
            return med.valueDifferentFromOrderValue(AdminFieldType.Dose, new Dose(scannedDoseAmount, scannedDoseCategory), null);
        }

        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The base class either returns the recycled view or inflates the item layout. Everything
        // below overwrites that view's content for the item at position.
        View rootView = super.getView(position, view, parent);

        MeasurableLocalizer epoch = new MeasurableLocalizer(getHost());
        Medication medication = getItem(position);
        int statusColorId = MarIds.statusColorIndicator;

        // Setting the color on both branches replaces any color left over from a recycled row.
        View indicator = rootView.findViewById(statusColorId);
        if (medication.getMedStatusColor() != null) {
            indicator.setBackgroundColor(medication.getMedStatusColor().toColor());
        } else {
            // transparent
            indicator.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView nameText = (TextView) rootView.findViewById(MarIds.medicationName);
        nameText.setText(medication.getName());

        LinearLayout propertyContainer = (LinearLayout) rootView.findViewById(MarIds.propertyContainer);
        // A recycled view still holds the previous item's rows; clearing first keeps rows from
        // piling up.
        propertyContainer.removeAllViews();

        //Add status and adjusted order, if available.
        String statusName = MedStatusText.getMedStatusText(medication.getMedStatusDisplay(), getContext(), medication.getMARHoldActionName());

        // The row appears only when the raw status is non-empty, even though the text shown is
        // built from the status display and the hold action name.
        if (!TextUtils.isEmpty(medication.getStatus()))
            addRowIfPresent(propertyContainer, MarStrings.statusLabel, statusName);

        // The adjusted dose takes priority over the rate. When the scanned dose differs from the
        // order, the dose row carries the mismatch icon.
        if (!TextUtils.isEmpty(medication.getAdjustedDoseAmount(null))) {
            // epoch turns the measurable dose into display text using the host formatter.
            String adjustedString = epoch.getLocalization(medication.getAdjustedOrderDose(null));
            if (!TextUtils.isEmpty(adjustedString))
                addHighlightedRowIfPresent(propertyContainer, MarStrings.doseLabel, adjustedString, isDoseChanged(medication));
        }
        //the rate is only shown when there is no dose
        else if (!TextUtils.isEmpty(medication.getRate().getAmount())) {
            String adjustedString = epoch.getLocalization(medication.getRate());
            if (!TextUtils.isEmpty(adjustedString))
                addRowIfPresent(propertyContainer, MarStrings.rateLabel, adjustedString);
        }

        if (!TextUtils.isEmpty(medication.getConcentration())) {
            addRowIfPresent(propertyContainer, MarStrings.concentrationLabel, medication.getConcentration());
        }

        //add PCA information, if applicable
        if (medication.getIsPatientControlledAnalgesia()) {
            // The title is added before the loop, so each indented parameter row follows it in the
            // container.
            TextView title = new TextView(context);
            title.setTextAppearance(getContext(), AdminTimeColors.propertyTextAppearance);
            title.setText(getContext().getString(MarStrings.pcaTitle));
            propertyContainer.addView(title);

            // Each ordered dosing parameter becomes one indented row. parameterFallbackText is
            // handed to getDisplayText along with the host formatter.
            for (DosingParameter parameter : medication.latestOrderedDosingParameters()) {
                String value = parameter.getDisplayText(false, getContext().getString(MarStrings.parameterFallbackText),
                                getHost());
                addIndentedRow(propertyContainer, parameter.getDisplayName(), value);
            }
        }

        if (!TextUtils.isEmpty(medication.frequencyDisplayText())) {
            addRowIfPresent(propertyContainer, MarStrings.frequencyLabel, medication.frequencyDisplayText());
        }
        if (!TextUtils.isEmpty(medication.getRouteName()))
            addRowIfPresent(propertyContainer, MarStrings.routeLabel, medication.getRouteName());

        // Only the first of the next3 times is shown. If an admin is keyed by that same time and
        // is due with a due action, the action's title is appended after the formatted date with
        // one space, giving "date title".
        if (medication.getNext3() != null && !medication.getNext3().isEmpty()) {
            String nextDoseDate = getHost().formatDateTime(medication.getNext3().get(0));

            if (medication.getAdmins() != null && medication.getAdmins().containsKey(medication.getNext3().get(0))) {
                Admin admin = medication.getAdmins().get(medication.getNext3().get(0));
                if (admin.isDueWithDueAction())
                    nextDoseDate = String.format("%s %s", nextDoseDate, admin.getDueAction().getTitle());
            }

            addRowIfPresent(propertyContainer, MarStrings.nextDoseLabel, nextDoseDate);
        }
        // Start and last-admin rows appear only for non-null dates, formatted by the host
        // DateFormatter.
        if (medication.getStartDate() != null)
            addRowIfPresent(propertyContainer, MarStrings.startDateLabel, getHost().formatDateTime(medication.getStartDate()));
        if (medication.getLastAdmin() != null)
            addRowIfPresent(propertyContainer, MarStrings.lastAdminLabel, getHost().formatDateTime(medication.getLastAdmin()));

        if (medication.isOTF()) {
            String otfName = getContext().getString(MarStrings.onTheFlyLabel);
        } else if (medication.getOrderAttribute() == OrderAttribute.CabinetOverride) {
            String cabOrdName = getContext().getString(MarStrings.cabinetOverrideLabel);
        }

        // Instructions pass through TextHelper.formatText before display.
        if (!TextUtils.isEmpty(medication.getAdminInstructions())) {
            addRowIfPresent(propertyContainer, MarStrings.adminInstructionsLabel, TextHelper.stripEpicTags(medication.getAdminInstructions()));
        }

        // The null check here and the empty check inside addRowIfPresent together skip a missing
        // phase of care.
        if (medication.getPhaseOfCareName() != null)
            addRowIfPresent(propertyContainer, MarStrings.phaseOfCareLabel, medication.getPhaseOfCareName());
        return rootView;
    }
}
