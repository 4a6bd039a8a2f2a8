/*
 * Renders one lab specimen row: a label line with an optional tube icon and description text, and,
 * in mode 9 only, a details section with a status icon, a collection summary and a warning icon.
 * The constructor looks up the child views once. bind stores the specimen, settings and read-only
 * flag in fields that every private builder then reads, so bind must run before any of them. The
 * mode fixed at construction picks the label form: mode 7 adds the specimen source title and mode
 * 9 adds the first external id. Any other mode leaves the description empty and hides the details.
 * setListener must be called before a mode-9 label is tapped, because the click handler calls the
 * listener directly.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.lab.model.LabCollectionInfo;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.model.OccSettings;
import com.brivitra.clinical.lab.model.SpecimenField;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.haiku.android.text.AccessibilityUtils;

import app.shared.lab.ui.R;
import app.core.graphics.ColorUtils;

/**
 * View holder for a lab specimen row, with an optional collection details section.
 */
public class SpecimenViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fixed for the holder's lifetime; buildDescription and bind compare it with 7 and 9 to choose
     * the label content and whether the details section is shown.
     */
    private int mode;
    private Context context;

    private LinearLayout labelLayout;
    private ImageView tubeIcon;
    private TextView descriptionText;
    private ImageView warningIcon;
    private LinearLayout detailLayout;
    private ImageView statusIcon;
    private TextView detailText;

    /**
     * Comes from the constructor, while settings, specimen, readOnly and isCollected below are
     * replaced on every bind call so a recycled holder reflects only the latest specimen.
     */
    private OccSettings occSettings;
    private LabSettings settings;
    private LabSpecimen specimen;
    private boolean readOnly;
    private boolean isCollected;

    private OnSpecimenClickListener listener;

    public interface OnSpecimenClickListener {
        public void onSpecimenClicked(LabSpecimen specimen);
    }

    /**
     * Caches the child views by id. The layout must contain every id looked up here, and the label
     * and details containers must be LinearLayouts, or the casts fail.
     */
    public SpecimenViewHolder(View specimenLayout, Context context, int mode, OccSettings occSettings) {
        super(specimenLayout);
        this.context = context;
        this.mode = mode;
        this.occSettings = occSettings;

        // Specimen text
        labelLayout = (LinearLayout) specimenLayout.findViewById(R.id.label_layout);
        tubeIcon = (ImageView) specimenLayout.findViewById(R.id.label_specimen_icon_view);
        descriptionText = (TextView) specimenLayout.findViewById(R.id.label_specimen_text);

        // Details text
        detailLayout = (LinearLayout) specimenLayout.findViewById(R.id.details_layout);
        statusIcon = (ImageView) specimenLayout.findViewById(R.id.details_image);
        detailText = (TextView) specimenLayout.findViewById(R.id.details_text);
        warningIcon = (ImageView) specimenLayout.findViewById(R.id.collection_chevron_warning);
    }

    /**
     * Appends the primary detail in parentheses, or else the fallback detail.
     */
    private void appendDetail(StringBuilder specimenBuilder, String primaryDetail,
                              String fallbackDetail) {
        // A primary detail wins over the fallback, so primary "Blood" gives "Tube (Blood)". With
        // an empty primary and fallback "X1", the result is "Tube  X1", with two spaces. When both
        // are empty, nothing is appended.
        if (!TextUtils.isEmpty(primaryDetail)) {
            specimenBuilder.append(" (")
                    .append(primaryDetail)
                    .append(")");
        } else if (!TextUtils.isEmpty(fallbackDetail)) {
            specimenBuilder.append("  ")
                    .append(fallbackDetail);
        }
    }

    /**
     * Builds the label text from the tube type, the specimen source or the first external id.
     */
    private SpannableString buildTubeText(boolean isBloodProduct) {
        // bindDescription calls bindTubeIcon first, so this reflects the current specimen's icon.
        // When the icon is shown, a single-container label gets a leading space.
        boolean isTransfusionVisible = tubeIcon.getVisibility() == View.VISIBLE;
        String tubeType = settings.getTubeTypeTitleForCategoryValue(specimen.getCollectionInfo().getTubeType());
        // Only one of these two strings is non-empty, so appendDetail shows the source title in
        // parentheses for blood products and the first external id as the fallback otherwise.
        String bloodProduct = isBloodProduct ? settings.getSpecimenSourceTitleForCategoryValue(specimen.getCollectionInfo().getSpecSource()) : "";
        String fromTheGround = isBloodProduct ? "" : specimen.getExternalIDs().get(0);

        String containerCountString = specimen.getCollectionInfo().getContainerCount();
        // A missing tube type title is replaced by the localized abnormal-specimen text rather
        // than left blank.
        if (TextUtils.isEmpty(tubeType)) {
            tubeType = context.getString(R.string.abnormal_specimen);
        }

        // Fall back to a single container when the count can't be parsed.
        int containerCount = 1;
        try {
            // A null, empty or non-numeric count throws and is caught, so the default of 1 stays
            // and the label takes the single-container path.
            containerCount = Integer.parseInt(containerCountString);
        } catch (Exception e) { /* We set the default above */ }

        SpannableString labelStr;
        StringBuilder tubeBuilder = new StringBuilder();
        // Example with count "3", tube "Lavender" and source "Blood": the text is the plus sign
        // followed by "3 Lavender (Blood)". boldedPlusIdx is 1 + 1 = 2, so the accent color and
        // bold cover the first two characters, which are the plus sign and the digit.
        if (containerCount > 1) {
            int boldedPlusIdx = containerCountString.length() + 1;

            // Handling the multiples.
            tubeBuilder.append(context.getString(R.string.plus_sign));
            tubeBuilder.append(containerCountString)
                    .append(" ")
                    .append(tubeType);

            // Bold and color.
            appendDetail(tubeBuilder, bloodProduct, fromTheGround);
            labelStr = new SpannableString(tubeBuilder.toString());
            labelStr.setSpan(new ForegroundColorSpan(ColorUtils.getThemeColor(context, R.attr.ac2_colorAccent)),
                    0, boldedPlusIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            labelStr.setSpan(new StyleSpan(Typeface.BOLD), 0, boldedPlusIdx,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Handling the singles.
            if (isTransfusionVisible) {
                tubeBuilder.append(" ");
            }

            tubeBuilder.append(tubeType);
            appendDetail(tubeBuilder, bloodProduct, fromTheGround);

            labelStr = new SpannableString(tubeBuilder.toString());
        }

        return labelStr;
    }


    /**
     * Builds the collection details text for the specimen.
     */
    private String buildCollectionSummary(LabSpecimen specimen) {
        String specimenDetails;

        // Collected specimens get a time/user/department summary. Editable uncollected specimens
        // get a scan progress line. Read-only uncollected specimens get an empty string, which
        // bindDetails turns into a hidden details text.
        if (isCollected) {
            // Use the Collection Info
            LabCollectionInfo collectionInfo = specimen.getCollectionInfo();

            // Flags
            boolean hasSpecimenSource = !TextUtils.isEmpty(collectionInfo.getSpecSource());
            boolean hasDrawType = !TextUtils.isEmpty(collectionInfo.getDrawType());

            // Each empty field is replaced by its own localized "unknown" text, so the format
            // strings always receive three non-null values.
            String timeAgo = fieldTextOrDefault(collectionInfo, SpecimenField.DateTime,
                    context.getString(R.string.unknown));
            String specimenCollectedBy = fieldTextOrDefault(collectionInfo, SpecimenField.User,
                    context.getString(R.string.unknown_user));
            String dept = fieldTextOrDefault(collectionInfo, SpecimenField.Department,
                    context.getString(R.string.unknown_department));
            String source = collectionInfo.getValueTextForField(SpecimenField.Source, settings, context);
            String drawType = collectionInfo.getValueTextForField(SpecimenField.DrawType, settings, context);

            // The flags test the raw stored codes, but the displayed source and draw type come
            // from getValueTextForField. For example, a source code with no draw type selects the
            // four-argument source format.
            if (hasSpecimenSource && hasDrawType) {
                specimenDetails = context.getString(R.string.rigel_specimen_details_time_user_dept_source_draw,
                        timeAgo, specimenCollectedBy, dept, source, drawType);
            } else if (hasSpecimenSource) {
                specimenDetails = context.getString(R.string.rigel_specimen_details_time_user_dept_source,
                        timeAgo, specimenCollectedBy, dept, source);
            } else if (hasDrawType) {
                specimenDetails = context.getString(R.string.rigel_specimen_details_time_user_dept_draw,
                        timeAgo, specimenCollectedBy, dept, drawType);
            } else {

                specimenDetails = context.getString(R.string.rigel_specimen_details_time_user_dept,
                        timeAgo, specimenCollectedBy, dept);
            }
        } else {
            if (!readOnly) {
                // Still in collection.
                int totalContainers = specimen.getCollectionContainers().size();
                // Example: 1 of 3 containers scanned gives the partial-scanned text with arguments
                // 1 and 3. A single container, or none, shows the unscanned text instead.
                if (totalContainers > 1) {
                    int scannedContainers = specimen.getScannedContainerCount();
                    specimenDetails =
                            context.getString(R.string.collection_details_partial_scanned,
                                    scannedContainers, totalContainers);
                } else {
                    specimenDetails = context.getString(R.string.collection_details_unscanned);
                }
            } else {
                specimenDetails = "";
            }
        }

        return specimenDetails;
    }

    /**
     * Returns a string or a default for a field if it is not populated (for populating previously collected specimens).
     *
     * @param collectionInfo information for the collected specimen
     * @param field          specimen field for collection info
     * @param defaultStr     string to return if field is not populated
     * @return the field's text, or defaultStr if the field is empty
     */
    private String fieldTextOrDefault(LabCollectionInfo collectionInfo, SpecimenField field, String defaultStr) {
        // Emptiness is decided by collectionInfo.isEmpty with the current settings, not by testing
        // the resulting text, so bind must have set settings first.
        if (collectionInfo.isEmpty(field, settings, context)) {
            return defaultStr;
        } else {
            return collectionInfo.getValueTextForField(field, settings, context);
        }
    }

    /**
     * Returns the specimen label for the current mode, or null for other modes.
     */
    private SpannableString buildDescription() {
        SpannableString specimenString = null;

        // Modes other than 7 and 9 return null, which leaves descriptionText with no text.
        switch (mode) {
            case 7:
                specimenString = buildTubeText(true);
                break;
            case 9:
                specimenString = buildTubeText(false);
                break;
        }

        return specimenString;
    }

    /**
     * Bind the details section with the basic collection details.
     */
    private void bindDetails() {
        String detailsString = buildCollectionSummary(specimen);
        detailText.setText(detailsString);
        // Collected rows get a whole text appearance style; uncollected rows only get the themed
        // timestamp color.
        if (isCollected) {
            detailText.setTextAppearance(context, R.style.ac2_rigel_details_text_blue);
        } else {
            detailText.setTextColor(
                    ColorUtils.getThemeColor(context, R.attr.ac2_timestamp_font));
        }

        // Hide the details text when there is nothing to show
        int visibility = TextUtils.isEmpty(detailsString) ? View.GONE : View.VISIBLE;
        detailText.setVisibility(visibility);

        // A new handler is set on every bind. It reads the specimen field at click time, so it
        // always reports the specimen most recently bound to this holder.
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSpecimenClicked(specimen);
            }
        });

        // Only show the warning icon for collected specimens that are not read-only.
        warningIcon.setVisibility((!readOnly && isCollected) ? View.VISIBLE : View.GONE);
    }

    /**
     * Missing required fields take precedence and show ic_warning. Otherwise, missing recommended
     * fields show ic_accept. The drawable is cleared in every other case so a recycled row never
     * keeps the previous specimen's icon.
     */
    private void updateStatusIcon() {
        if (isCollected) {
            LabCollectionInfo collectionInfo = specimen.getCollectionInfo();
            // Specimen has been collected.
            if (collectionInfo.hasEmptyFieldsWithSettingsForRequirement(occSettings, DataRequirement.Required, settings, context)) {
                // Highest Warning
                statusIcon.setImageDrawable(context.getDrawable(R.drawable.ic_warning));
            } else if (collectionInfo.hasEmptyFieldsWithSettingsForRequirement(occSettings, DataRequirement.Recommended, settings, context)) {
                statusIcon.setImageDrawable(context.getDrawable(R.drawable.ic_accept));
            } else {
                statusIcon.setImageDrawable(null);
            }
        } else {
            statusIcon.setImageDrawable(null);
        }
    }

    private void bindTubeIcon(LabSpecimen specimen) {
        int resource = specimen.getTubeIconResource(context);
        // A positive id is treated as a usable drawable; zero or a negative value hides the icon,
        // which also removes the leading space in single-container labels.
        if (resource > 0) {
            tubeIcon.setImageResource(resource);
            tubeIcon.setVisibility(View.VISIBLE);
        } else {
            tubeIcon.setVisibility(View.GONE);
        }
    }

    private void bindDescription() {
        // This must stay before buildDescription, because buildTubeText reads the tube icon's
        // visibility.
        bindTubeIcon(specimen);
        descriptionText.setText(buildDescription());
    }

    public int getMode() {
        return mode;
    }

    public void setListener(OnSpecimenClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears any tooltip left by a previous row, so setSubtitle has to be called after bind for
     * its tooltip to stick.
     */
    public void bind(final LabSpecimen specimen, final LabSettings settings,
                     final boolean readOnly) {
        this.specimen = specimen;
        this.isCollected = specimen.getIsCollected();
        this.settings = settings;
        this.readOnly = readOnly;

        // Reset the tooltip.
        AccessibilityUtils.setTooltip(labelLayout, "");

        bindDescription();

        // Only mode 9 shows the details section, so the status icon, the summary and the label
        // click handler are set up only in that mode.
        if (mode == 9) {
            detailLayout.setVisibility(View.VISIBLE);
            updateStatusIcon();
            bindDetails();
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    public void setSubtitle(String subtitle) {
        // An empty or null subtitle leaves the tooltip as bind reset it.
        if (!TextUtils.isEmpty(subtitle)) {
            AccessibilityUtils.setTooltip(labelLayout, subtitle);
        }
    }
}
