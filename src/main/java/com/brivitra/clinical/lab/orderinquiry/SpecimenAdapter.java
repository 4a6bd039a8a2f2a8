/*
 * Feeds a RecyclerView with one row per lab specimen plus a trailing footer row. setData replaces
 * the list and the loaded and can-add flags, and those flags decide how many rows exist and what
 * the footer says. getItemViewType returns 0 for specimen rows and 1 for the footer, and
 * onCreateViewHolder and onBindViewHolder branch on that same value. Specimen rows show tube,
 * identifier, collection time, status and source, color mismatches against the order, carry a
 * spoken description and report clicks to the SpecimenListener.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.AppColors;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;

import com.brivitra.clinical.lab.model.LabAddonCollectionInfo;
import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.TextHelper;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;

public class SpecimenAdapter extends RecyclerView.Adapter
{
    /**
     * Receives row taps: a specimen row passes its bound specimen, and the footer passes nothing.
     * Either call is skipped when no listener was given.
     */
    public interface SpecimenListener
    {
        void onSpecimenClicked(LabSpecimen specimen);
        void onFooterClicked();
    }

    /**
     * Holds the views of one specimen row; setTubeDetails sets the row's accessibility description
     * rather than visible text.
     */
    private class SpecimenViewHolder extends RecyclerView.ViewHolder
    {
        private View rowView;
        private ImageView iconView;
        private TextView identifierView, collectionTimeView, statusView, sourceView;

        private void setCollectionTime(String collectionTime)
        {
            this.collectionTimeView.setText(collectionTime);
        }

        private void setCollectionTimeColor(int color)
        {
            this.collectionTimeView.setTextColor(color);
        }

        private void setIcon(int drawableId)
        {
            this.iconView.setImageResource(drawableId);
        }

        private void setIdentifier(String identifier)
        {
            this.identifierView.setText(identifier);
        }

        private void setSource(String source)
        {
            this.sourceView.setText(source);
        }

        private void setSourceColor(int color)
        {
            this.sourceView.setTextColor(color);
        }

        private void setStatus(String status)
        {
            this.statusView.setText(status);
        }

        private void setTubeDetails(String details)
        {
            AccessibilityUtils.setContentDescription(rowView, details);
        }

        private SpecimenViewHolder(View row)
        {
            super(row);
            rowView = row;
            iconView = row.findViewById(AppIds.specimen_icon);
            identifierView = row.findViewById(AppIds.specimen_identifier);
            collectionTimeView = row.findViewById(AppIds.specimen_collection_time);
            statusView = row.findViewById(AppIds.specimen_status);
            sourceView = row.findViewById(AppIds.specimen_source);
        }
    }

    /**
     * Holds the single text view shared by the footer action row and the empty-list message.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder
    {
        private TextView textView;

        private void setMessage(String message)
        {
            textView.setText(message);
        }

        private void setMessageColor(int color)
        {
            textView.setTextColor(color);
        }

        private FooterViewHolder(View view)
        {
            super(view);

            textView = view.findViewById(AppIds.footer_text);
        }
    }

    /**
     * Replaced wholesale by setData; positions below its size are specimen rows.
     */
    private ArrayList<LabSpecimen> specimens = new ArrayList<>();
    /**
     * Supplies the recommended add-on specimen ID and the order's own specimen source that rows
     * are compared against.
     */
    private LabOrder order;
    private Context context;
    private SpecimenListener listener;
    /**
     * canAddSpecimen only chooses the footer wording; the footer is clickable either way.
     */
    private boolean loaded, canAddSpecimen;

    public void setData(ArrayList<LabSpecimen> data, boolean loaded, boolean canAddSpecimen)
    {
        this.specimens = data;
        this.loaded = loaded;
        this.canAddSpecimen = canAddSpecimen;
        // Every row is rebound, because the row count and footer content can change with the flags
        // as well as with the list.
        notifyDataSetChanged();
    }

    SpecimenAdapter(Context context, LabOrder order, SpecimenListener specimenListener)
    {
        super();

        this.context = context;
        this.order = order;
        this.listener = specimenListener;
    }

    // A footer row follows the specimens unless loaded; loaded with no specimens shows a single message row.
    @Override
    public int getItemCount()
    {
        // For example, three specimens give 4 rows while not loaded and 3 once loaded.
        if (this.loaded && this.specimens.isEmpty() )
        {
            return 1;
        }
        else if (this.loaded)
        {
            return this.specimens.size();
        }
        else
        {
            return this.specimens.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Any position at or past the end of the list is the footer, so with 3 specimens position
        // 3 is type 1; an empty list makes every position a footer.
        if (!this.specimens.isEmpty() && position < this.specimens.size())
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (getItemViewType(position) == 0) {

            SpecimenViewHolder specimenViewHolder = (SpecimenViewHolder) holder;
            final LabSpecimen s = this.specimens.get(position);
            LabAddonCollectionInfo info = s.getAddonCollectionInfo();
            bindSpecimenRow(specimenViewHolder, s, info);
            bindAddonDetails(specimenViewHolder, info);
        } else {

            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // The click listener is cleared here because a recycled footer holder may still carry
            // the one set in the other branch.
            if (this.loaded && this.specimens.isEmpty()) {
                footerViewHolder.setMessage(this.context.getString(AppStrings.no_specimens_message));
                footerViewHolder.setMessageColor(ColorUtils.getColorFromAttribute(this.context, AppColors.primary_text_color));
                footerViewHolder.itemView.setOnClickListener(null);
            } else {
                // Both footer texts use the action color and the same click handler; only the
                // wording depends on canAddSpecimen.
                footerViewHolder.setMessageColor(ColorUtils.getColorFromAttribute(this.context, AppColors.footer_action_color));
                if (this.canAddSpecimen) {
                    footerViewHolder.setMessage(this.context.getString(AppStrings.add_specimen_footer));
                } else {
                    footerViewHolder.setMessage(this.context.getString(AppStrings.default_specimen_footer));
                }

                footerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onFooterClicked();
                        }
                    }
                });
            }
        }
    }

    private void bindSpecimenRow(SpecimenViewHolder holder, final LabSpecimen specimen, LabAddonCollectionInfo info)
    {
        holder.setIcon(specimen.getTubeIconResource(this.context));

        // The first external ID is the visible identifier, so each specimen needs at least one.
        String identifier = specimen.getExternalIDs().get(0);
        String recommendedSpecimenId = this.order.getRecommendedAddonSpecimen();
        // A null recommended ID means no row is marked; otherwise the row whose ID matches gets
        // the recommended format.
        boolean isRecommended = recommendedSpecimenId != null ? recommendedSpecimenId.equals(specimen.getID()) : false;

        if (isRecommended) {
            holder.setIdentifier(this.context.getString(AppStrings.recommended_specimen_format, identifier));
        }
        else {
            holder.setIdentifier(identifier);
        }

        holder.setCollectionTime(info.getCollectionInstantString());

        // Expired collections draw the time in the warning color; otherwise the primary text color
        // is set again, which a recycled holder needs.
        if (info.getIsExpired()) {
            holder.setCollectionTimeColor(ColorUtils.getColorFromAttribute(this.context, AppColors.warning_color));
        }
        else {
            holder.setCollectionTimeColor(ColorUtils.getColorFromAttribute(this.context, AppColors.primary_text_color));
        }

        String location = info.getLocation();
        String status = info.getStatus();
        
        // When a location is present it is folded into the status text through a format string;
        // otherwise the status is shown as it is.
        if (!TextHelper.isNullOrEmpty(location, false)) {
            status = this.context.getString(AppStrings.status_with_location_format, status, location);
        }
        holder.setStatus(status);

        String source = info.getSpecimenSource();
        String sourceText;
        
        // The source gets the normal color only when it matches the order's specimen source, or
        // when neither the specimen nor the order has one; any other combination gets the warning
        // color.
        if (!TextHelper.isNullOrEmpty(source, false)) {
            sourceText = this.context.getString(AppStrings.specimen_source_format, source);
            if (source.equals(this.order.getOrderSpecimenSource())) {
                holder.setSourceColor(ColorUtils.getColorFromAttribute(this.context, AppColors.primary_text_color));
            } else {
                holder.setSourceColor(ColorUtils.getColorFromAttribute(this.context, AppColors.warning_color));
            }
        } else {
            sourceText = this.context.getString(AppStrings.no_specimen_source);
            if (TextHelper.isNullOrEmpty(this.order.getOrderSpecimenSource(), false)) {
                holder.setSourceColor(ColorUtils.getColorFromAttribute(this.context, AppColors.primary_text_color));
            } else {
                holder.setSourceColor(ColorUtils.getColorFromAttribute(this.context, AppColors.warning_color));
            }
        }

        holder.setSource(sourceText);

        // The listener is set on each bind so that a recycled row reports the specimen now bound
        // to it, not an earlier one.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SpecimenAdapter.this.listener != null) {
                    SpecimenAdapter.this.listener.onSpecimenClicked(specimen);
                }
            }
        });
    }

    /**
     * Builds the row's spoken description as separate lines: tube type, then tests if any, then
     * one source line, then storage when a container is set.
     */
    private void bindAddonDetails(SpecimenViewHolder holder, LabAddonCollectionInfo info)
    {
        ArrayList<String> tubeDetails = new ArrayList<>();
        tubeDetails.add(info.getTubeType());

        String tests = info.getTests();
        if (!TextHelper.isNullOrEmpty( tests, true)) {
            tubeDetails.add(tests);
        }

        String addonTubeSpecimenSource = info.getSpecimenSource();
        String addToOrderSpecimenSource = this.order.getOrderSpecimenSource();

        // The source line has four outcomes: mismatch text when the specimen's source differs from
        // the order's, the plain source when they match, a no-source text when neither has one,
        // and a missing-source text when only the order has one.
        if (!TextHelper.isNullOrEmpty(addonTubeSpecimenSource, false)) {
            if (!addonTubeSpecimenSource.equals(addToOrderSpecimenSource)) {
                tubeDetails.add(this.context.getString(AppStrings.mismatched_specimen_source_format, addonTubeSpecimenSource));
            } else {
                tubeDetails.add(addonTubeSpecimenSource);
            }
        } else if (TextHelper.isNullOrEmpty(addToOrderSpecimenSource, false)) {
            tubeDetails.add(this.context.getString(AppStrings.no_specimen_source));
        } else {
            tubeDetails.add(this.context.getString(AppStrings.missing_specimen_source));
        }

        if (!TextHelper.isNullOrEmpty( info.getStorageContainer(), true)) {
            tubeDetails.add(this.context.getString(AppStrings.storage_location_format, info.getLocation()));
        }

        // The lines are joined with CRLF into one content description for the whole row.
        holder.setTubeDetails(TextUtils.join("\r\n", tubeDetails));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // The view type comes from getItemViewType, so 0 always means a specimen row and anything
        // else the footer.
        if (viewType == 0) {
            View view = inflater.inflate(AppLayouts.specimen_row, viewGroup, false);
            return new SpecimenViewHolder(view);
        } else {
            View view = inflater.inflate(AppLayouts.specimen_footer_row, viewGroup, false);
            return new FooterViewHolder(view);
        }
    }
}
