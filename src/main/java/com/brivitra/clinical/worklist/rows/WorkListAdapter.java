/*
 * Feeds a RecyclerView with a mixed list of worklist rows: headers, collection and error cards,
 * date, option and printer rows, barcode summaries and spacers. Each row's ViewType ordinal serves
 * as the RecyclerView view type, so getItemViewType, onCreateViewHolder, the ViewHolder
 * constructor and onBindViewHolder must all branch on the same set of ordinals. Binding copies the
 * row's state into the views and installs click handlers. These report back through the
 * ListActionListener or, for the "more" rows, through the SpecimenCollectionFragment. The rows are
 * swapped wholesale through replaceItems rather than edited one at a time.
 */
package com.brivitra.clinical.worklist.rows;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.worklist.SpecimenContainer;
import com.brivitra.clinical.worklist.TaskColors;
import com.brivitra.clinical.worklist.TaskIcons;
import com.brivitra.clinical.worklist.TaskLayouts;
import com.brivitra.clinical.worklist.TaskViewIds;
import com.brivitra.clinical.worklist.WorkListDimenIds;
import com.brivitra.clinical.worklist.WorkListStringIds;
import com.brivitra.clinical.worklist.WorklistResourceIds;
import com.brivitra.clinical.worklist.rows.WorkListRow.ViewType;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.ViewUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

// Adapter for the RecyclerView that contains all of the Task list data

public class WorkListAdapter extends RecyclerView.Adapter<WorkListAdapter.ViewHolder> {
    /**
     * context resolves resources and inflates the barcode container rows; selectionListener and
     * menuListener receive every click set up during binding.
     */
    private Context context;
    private List<WorkListRow> items;
    SpecimenCollectionFragment.ListActionListener selectionListener;
    private SpecimenCollectionFragment menuListener;
    private DateFormatter dateFormatter;

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter unless
     * replaceItems is called. The activity serves as the context for resources.
     */
    public WorkListAdapter(List<WorkListRow> items, Activity activity, SpecimenCollectionFragment menuListener, DateFormatter dateFormatter, SpecimenCollectionFragment.ListActionListener selectionListener) {
        this.items = new ArrayList<>(items);
        this.context = activity;
        this.menuListener = menuListener;
        this.selectionListener = selectionListener;
        this.dateFormatter = dateFormatter;
    }

    /**
     * Reads the count before clearing so that the removal notice covers every former row; on an
     * empty list it reports a range of zero.
     */
    public void clearItems() {
        int size = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Clears first, then appends the new rows and asks for a full redraw. The given list's
     * elements are copied in; the list object itself is not kept.
     */
    public void replaceItems(List<WorkListRow> items) {
        clearItems();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Holds view references for one row type. Only the fields for the view type passed to the
     * constructor are looked up, and the rest stay null. Binding must therefore touch only the
     * fields that match the row's type, which holds because RecyclerView reuses a holder only for
     * rows of the same view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout headerContainer;
        public TextView headerText;
        public ImageView headerIcon;
        public View blankView;
        public TextView collectionSubtitle, collectionTitle;
        public CheckBox collectionCheckBox;
        public LinearLayout collectionContainer, dateButtonRow;
        public TextView dateText, timeText, moreText;
        public LinearLayout dateStartLayout, dateEndLayout;
        public TextView optionText;
        public LinearLayout sourceRow, typeRow, printerRow;
        public TextView printerText;
        public RadioButton sourceRadio, typeRadio, printerRadio;
        public RelativeLayout barcodeRow;
        public LinearLayout barcodeContainers;
        public ImageView barcodeExpandIcon, barcodeIcon;
        public TextView barcodeCountText;
        public TextView errorText, errorDetail;
        public Button barcodeButton;
        public CardView collectionCard, barcodeCard;

        /**
         * The lookups happen once per holder here, so binding does not search the view tree again
         * for each row.
         */
        public ViewHolder(View v, int viewType) {
            super(v);
            if(viewType == WorkListRow.ViewType.HEADER.ordinal()) {
                headerContainer = v.findViewById(TaskViewIds.headerContainer);
                headerText = v.findViewById(TaskViewIds.headerText);
                headerIcon = v.findViewById(TaskViewIds.headerIcon);
            } else if(viewType == WorkListRow.ViewType.BLANK.ordinal()) {
                blankView = v.findViewById(TaskViewIds.blankView);
            } else if(viewType == WorkListRow.ViewType.COLLECTION.ordinal()) {
                collectionTitle = v.findViewById(TaskViewIds.collectionTitle);
                collectionSubtitle = v.findViewById(TaskViewIds.collectionSubtitle);
                collectionCheckBox = v.findViewById(TaskViewIds.collectionCheckBox);
                collectionContainer = v.findViewById(TaskViewIds.collectionContainer);
                collectionCard = v.findViewById(TaskViewIds.collectionCard);
            } else if(viewType == WorkListRow.ViewType.DATE.ordinal()) {
                dateText = v.findViewById(TaskViewIds.dateText);
                timeText = v.findViewById(TaskViewIds.timeText);
                dateStartLayout = v.findViewById(TaskViewIds.dateStartLayout);
                dateEndLayout = v.findViewById(TaskViewIds.dateEndLayout);
                dateButtonRow = v.findViewById(TaskViewIds.dateButtonRow);
                ImageView icon = v.findViewById(TaskViewIds.dateIcon);
            } else if(viewType == ViewType.MORE_TYPE.ordinal() || viewType == ViewType.MORE_SOURCE.ordinal()) {
                LinearLayout moreRow = (LinearLayout) v;
                moreText = v.findViewById(TaskViewIds.moreText);
                moreText.setText(WorklistResourceIds.moreOptionsText);
            } else if(viewType == ViewType.MORE_PRINTER.ordinal()) {
                LinearLayout moreRow = (LinearLayout) v;
                moreText = v.findViewById(TaskViewIds.moreText);
                moreText.setText(WorklistResourceIds.morePrintersText);
            } else if(viewType == ViewType.SOURCE.ordinal()) {
                // Option rows treat the inflated root itself as the clickable row, so the option
                // layout's root must be a LinearLayout.
                sourceRow = (LinearLayout) v;
                optionText = v.findViewById(TaskViewIds.optionText);
                sourceRadio = v.findViewById(TaskViewIds.optionRadio);
            } else if(viewType == ViewType.TYPE.ordinal()) {
                typeRow = (LinearLayout) v;
                optionText = v.findViewById(TaskViewIds.optionText);
                typeRadio = v.findViewById(TaskViewIds.optionRadio);
            } else if(viewType == ViewType.PRINTER.ordinal()) {
                printerRow = (LinearLayout) v;
                printerText = v.findViewById(TaskViewIds.optionText);
                printerRadio = v.findViewById(TaskViewIds.optionRadio);
            } else if(viewType == ViewType.BARCODE_COUNT.ordinal()) {
                barcodeCard = v.findViewById(TaskViewIds.barcodeCard);
                barcodeRow = v.findViewById(TaskViewIds.barcodeRow);
                barcodeCountText = v.findViewById(TaskViewIds.barcodeCountText);
                barcodeIcon = v.findViewById(TaskViewIds.barcodeIcon);
                barcodeContainers = v.findViewById(TaskViewIds.barcodeContainers);
                barcodeExpandIcon = v.findViewById(TaskViewIds.barcodeExpandIcon);
                barcodeButton = v.findViewById(TaskViewIds.barcodeButton);
            } else if(viewType == ViewType.COLLECTION_ERROR.ordinal()) {
                errorText = v.findViewById(TaskViewIds.errorText);
                errorDetail = v.findViewById(TaskViewIds.errorDetail);
                collectionContainer = v.findViewById(TaskViewIds.collectionContainer);
                collectionCard = v.findViewById(TaskViewIds.collectionCard);
            }
        }
    }

    /**
     * Sizes a collection or error card so that consecutive cards join up. Negative top and bottom
     * margins make each card overlap its neighbours, and only a last, unhighlighted row gets a
     * positive bottom margin that closes the group. The item must be a RowItem. The holder must
     * have collectionCard and collectionContainer, which only COLLECTION and COLLECTION_ERROR
     * holders set.
     */
    private void applyRowPadding(ViewHolder viewHolder, WorkListRow item) {
        int padding = context.getResources().getDimensionPixelSize(WorkListDimenIds.marginResId);
        int top = context.getResources().getDimensionPixelSize(WorkListDimenIds.paddingResId);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // For example, with a margin of 16 px the card gets margins 16, -16, 16, -16, and the
        // container gets padding 0, 16, 16 and 16 plus the top padding.
        layoutParams.setMargins(padding, padding * -1, padding, padding * -1);

        viewHolder.collectionCard.setLayoutParams(layoutParams);
        viewHolder.collectionContainer.setPadding(0, padding, padding, padding + top);

        RowItem rowItem = (RowItem)item;
        // A first row gets the same values as the default above.
        if (rowItem.isFirst()) {
            layoutParams.setMargins(padding, padding * -1, padding, padding * -1);
            viewHolder.collectionCard.setLayoutParams(layoutParams);
            viewHolder.collectionContainer.setPadding(0, padding, padding, padding + top);
        }

        // add some padding to the bottom
        if (rowItem.isLast() && (!rowItem.isHighlighted())) {
            // A highlighted last row keeps the negative bottom margin. Otherwise, in the 16 px
            // example, the bottom margin becomes +16 and the container's bottom padding drops to
            // 16 without the extra top padding.
            layoutParams.setMargins(padding, padding * -1, padding, padding);
            viewHolder.collectionCard.setLayoutParams(layoutParams);
            viewHolder.collectionContainer.setPadding(0, padding, padding, padding);
        }
    }

    @Override
    public WorkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = null;
        if(viewType == ViewType.HEADER.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.headerRow, parent, false);
        } else if (viewType == ViewType.COLLECTION.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.collectionRow, parent, false);
        } else if (viewType == ViewType.DATE.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.dateRow, parent, false);
        } else if (viewType == ViewType.BLANK.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.blankRow, parent, false);
        } else if(viewType == ViewType.MORE_TYPE.ordinal() || viewType == ViewType.MORE_SOURCE.ordinal() || viewType == ViewType.MORE_PRINTER.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.moreRow, parent, false);
        } else if(viewType == ViewType.SOURCE.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.optionRow, parent, false);
        } else if(viewType == ViewType.TYPE.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.optionRow, parent, false);
        } else if(viewType == ViewType.PRINTER.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.optionRow, parent, false);
        } else if(viewType == ViewType.BARCODE_COUNT.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.barcodeCountRow, parent, false);
        } else if(viewType == ViewType.COLLECTION_ERROR.ordinal()) {
            row = LayoutInflater.from(parent.getContext()).inflate(TaskLayouts.collectionErrorRow, parent, false);

        }
        ViewHolder vh = new ViewHolder(row, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The type comes from the item itself, so it matches what getItemViewType reported for the
        // same position.
        int viewType = items.get(position).getViewType().ordinal();
        final WorkListRow item = items.get(position);
        // set up views based on the view type
        if(viewType == ViewType.HEADER.ordinal()) {
            viewHolder.headerText.setText(((HeaderRow)item).getTitle());
            // Non-required and required headers get different background colours.
            if (!((HeaderRow)item).isRequired()) {
                viewHolder.headerContainer.setBackgroundColor(context.getResources().getColor(WorkListStringIds.emptyMessageResId));
            } else {
                viewHolder.headerContainer.setBackgroundColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, TaskColors.requiredHeaderBackground));
            }

            // A selected header shows no icon whatever its requirement. Otherwise Recommended and
            // Required each get their own icon, and any other requirement clears it.
            if (((HeaderRow)item).isSelected()) {
                viewHolder.headerIcon.setImageDrawable(null);
            } else if (((HeaderRow)item).getRequirement() == DataRequirement.Recommended) {
                viewHolder.headerIcon.setImageDrawable(context.getResources().getDrawable(TaskIcons.recommendedIcon));
            } else if (((HeaderRow)item).getRequirement() == DataRequirement.Required) {
                viewHolder.headerIcon.setImageDrawable(context.getResources().getDrawable(TaskIcons.requiredIcon));
            } else {
                viewHolder.headerIcon.setImageDrawable(null);
            }
        } else if(viewType == ViewType.BARCODE_COUNT.ordinal()) {
            // apply some padding to keep the cards aligned
            int padding = context.getResources().getDimensionPixelSize(WorkListDimenIds.marginResId);
            int top = context.getResources().getDimensionPixelSize(WorkListDimenIds.paddingResId);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The barcode card is pulled up by the top padding so it sits under the card above,
            // and it keeps a positive bottom margin.
            layoutParams.setMargins(padding, top * -1, padding, padding);

            viewHolder.barcodeCard.setLayoutParams(layoutParams);
            // Resets the container list, its visibility, the override button and the expand icon
            // first, because a recycled holder may still show another specimen's containers or
            // expanded state.
            viewHolder.barcodeContainers.removeAllViews();
            viewHolder.barcodeContainers.setVisibility(View.GONE);
            viewHolder.barcodeButton.setVisibility(View.GONE);
            viewHolder.barcodeExpandIcon.setImageResource(TaskIcons.expandIcon);
            final BarcodeCountItem barcodeItem = (BarcodeCountItem)item;

            // A row is incomplete when there are more barcodes than collected and the specimen is
            // not overridden. For example, 3 containers with 2 collected shows the incomplete
            // icon, while an overridden specimen shows complete at any count.
            if (barcodeItem.getBarcodeCount() > barcodeItem.getCollectedCount() && !barcodeItem.getSpecimen().isOverridden()) {
                viewHolder.barcodeIcon.setImageResource(TaskIcons.incompleteIcon);
            } else {
                viewHolder.barcodeIcon.setImageResource(TaskIcons.completeIcon);
            }

            // The format string receives the collected count first and the barcode total second.
            viewHolder.barcodeCountText.setText(context.getString(WorklistResourceIds.barcodeCountFormat, barcodeItem.getCollectedCount(), barcodeItem.getBarcodeCount()));
            for (SpecimenContainer container : barcodeItem.getContainers()) {
                // Each listed container gets its own child row, inflated with the container list
                // as parent but attached only by addView below.
                LinearLayout barcodeRow = (LinearLayout)LayoutInflater.from(context).inflate(TaskLayouts.barcodeContainerRow, viewHolder.barcodeContainers, false);
                String containerTitle = container.getContainerDescription();
                // An empty or null description falls back to the container ID.
                if (TextUtils.isEmpty(containerTitle)) {
                    containerTitle = container.getContainerID();
                }
                ((TextView)barcodeRow.findViewById(TaskViewIds.containerText)).setText(containerTitle);
                // The Boolean from the map is unboxed, so every listed container must be a key in
                // the checked map. An overridden specimen marks every container complete.
                if (!(boolean)barcodeItem.getCheckedContainers().get(container) && !barcodeItem.getSpecimen().isOverridden()) {
                    ((ImageView)barcodeRow.findViewById(TaskViewIds.containerIcon)).setImageResource(TaskIcons.incompleteIcon);
                } else {
                    ((ImageView)barcodeRow.findViewById(TaskViewIds.containerIcon)).setImageResource(TaskIcons.completeIcon);
                }
                viewHolder.barcodeContainers.addView(barcodeRow);
            }

            // An overridden specimen gets a disabled button with the overridden label; otherwise
            // the button is enabled and offers the override.
            if (barcodeItem.getSpecimen().isOverridden()) {
                viewHolder.barcodeButton.setEnabled(false);
                viewHolder.barcodeButton.setText(WorklistResourceIds.overriddenLabel);
                viewHolder.barcodeButton.setTextColor(ContextCompat.getColor(context, WorkListStringIds.titleResId));
            } else {
                viewHolder.barcodeButton.setEnabled(true);
                viewHolder.barcodeButton.setText(WorklistResourceIds.overrideLabel);
            }

            // When expanded, the row shows the container list and the collapse icon, and dims the
            // summary icon to 0.2 alpha while incomplete. When collapsed, the list stays hidden
            // from the reset above and the icon is fully opaque.
            if(barcodeItem.isExpandedBarcodesShowing()) {
                viewHolder.barcodeContainers.setVisibility(View.VISIBLE);
                viewHolder.barcodeExpandIcon.setImageResource(TaskIcons.collapseIcon);
                if (barcodeItem.getBarcodeCount() > barcodeItem.getCollectedCount() && !barcodeItem.getSpecimen().isOverridden()) {
                    viewHolder.barcodeIcon.setAlpha(0.2f);
                } else {
                    viewHolder.barcodeIcon.setAlpha(1f);
                }
                // only show the button if it's not all checked
                if (barcodeItem.getBarcodeCount() > barcodeItem.getCollectedCount()) {
                    // This test ignores the override. An overridden, incomplete, expanded row
                    // therefore shows the button, disabled and with the overridden label.
                    viewHolder.barcodeButton.setVisibility(View.VISIBLE);
                }

            } else {
                viewHolder.barcodeIcon.setAlpha(1f);
            }

            // Tapping the summary asks the listener to toggle this specimen's expansion. The drawn
            // state changes only when a new item replaces this one, because the item's flag has no
            // setter.
            viewHolder.barcodeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onExpandBarcodesClicked(barcodeItem.getSpecimen());
                }
            });

            // Sends the override request with the specimen; while the button is disabled it
            // delivers no clicks.
            viewHolder.barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onSpecimenNotScannedClicked(barcodeItem.getSpecimen());
                }
            });

        } else if(viewType == ViewType.COLLECTION_ERROR.ordinal()) {
            viewHolder.errorText.setText(((CollectionErrorItem)item).getTitle());
            viewHolder.errorDetail.setText(((CollectionErrorItem)item).getSubtitle());
            // Error rows use the same card padding as collection rows.
            applyRowPadding(viewHolder, item);
        } else if(viewType == ViewType.COLLECTION.ordinal()) {
            viewHolder.collectionTitle.setText(((CollectionItem)item).getTitle());
            viewHolder.collectionSubtitle.setText(((CollectionItem)item).getSubtitle());

            // Detaches the old listener before the checked state is restored. Otherwise setting
            // the state on a recycled holder would report a toggle for this item.
            viewHolder.collectionCheckBox.setOnCheckedChangeListener(null);

            // Tapping anywhere on the card toggles the box, which then fires the listener
            // installed below; disabled rows ignore the tap.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CollectionItem)item).isDisabled()) {
                        return;
                    }
                    viewHolder.collectionCheckBox.toggle();
                }
            };

            viewHolder.collectionContainer.setOnClickListener(l);
            if (((CollectionItem)item).isChecked()) {
                viewHolder.collectionCheckBox.setChecked(true);
            } else {
                viewHolder.collectionCheckBox.setChecked(false);
            }

            // A disabled row is always drawn checked and cannot be changed, whatever its checked
            // flag holds.
            if (((CollectionItem)item).isDisabled()) {
                if (!viewHolder.collectionCheckBox.isChecked()) {
                    viewHolder.collectionCheckBox.setChecked(true);
                }
                viewHolder.collectionCheckBox.setEnabled(false);
            } else {
                viewHolder.collectionCheckBox.setEnabled(true);
            }

            // INVISIBLE keeps the checkbox's space, so titles stay aligned with rows that show
            // one.
            if (((CollectionItem)item).isCheckboxHidden()) {
                viewHolder.collectionCheckBox.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.collectionCheckBox.setVisibility(View.VISIBLE);
            }

            // Installed last, so only changes made by the user after binding reach
            // onCollectionToggled. The item's checked flag is not updated here.
            viewHolder.collectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionListener.onCollectionChecked(isChecked, (CollectionItem)item, ((CollectionItem)item).getCollection());
                }
            });

            applyRowPadding(viewHolder, item);
        } else if (viewType == ViewType.DATE.ordinal()) {
            final DateRow dateItem = (DateRow)item;
            // With a date, both halves wrap their text. Without one, each half gets width 0 and
            // weight 1 so the two split the row equally, and both texts are cleared so a recycled
            // holder shows no earlier date.
            if(dateItem.getDate() != null) {
                viewHolder.dateText.setText(dateFormatter.formatDate(dateItem.getDate(), "M/d/yyyy", DateFormat.getDateInstance(DateFormat.SHORT)));
                viewHolder.timeText.setText(dateFormatter.formatTime(dateItem.getDate(), "HHmm", DateFormat.getDateInstance(DateFormat.SHORT)));

                LinearLayout.LayoutParams startParams = (LinearLayout.LayoutParams)viewHolder.dateStartLayout.getLayoutParams();
                startParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                startParams.weight = 0f;
                viewHolder.dateStartLayout.setLayoutParams(startParams);

                LinearLayout.LayoutParams endParams = (LinearLayout.LayoutParams)viewHolder.dateEndLayout.getLayoutParams();
                endParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                endParams.weight = 0f;
                viewHolder.dateEndLayout.setLayoutParams(endParams);
            } else {
                LinearLayout.LayoutParams startParams = (LinearLayout.LayoutParams)viewHolder.dateStartLayout.getLayoutParams();
                startParams.width = 0;
                startParams.weight = 1f;
                viewHolder.dateStartLayout.setLayoutParams(startParams);

                LinearLayout.LayoutParams endParams = (LinearLayout.LayoutParams)viewHolder.dateEndLayout.getLayoutParams();
                endParams.width = 0;
                endParams.weight = 1f;
                viewHolder.dateEndLayout.setLayoutParams(endParams);

                viewHolder.dateText.setText("");
                viewHolder.timeText.setText("");
            }

            // Tapping either half requests a date and time, while the button row sets the date to
            // now instead.
            View.OnClickListener l = new View.OnClickListener() {
                public void onClick(View view) {
                    selectionListener.onDateTimeClicked();
                }
            };

            viewHolder.dateStartLayout.setOnClickListener(l);
            viewHolder.dateEndLayout.setOnClickListener(l);

            viewHolder.dateButtonRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectionListener.onNowClicked();
                }
            });
        } else if(viewType == ViewType.MORE_TYPE.ordinal()) {
            // The three "more" rows differ only in what a tap opens on the fragment: the type
            // category picker, the source category picker, or the printer picker.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuListener.showCategorySelection(SpecimenSearchDialog.SpecimenType.Type);
                }
            };
            viewHolder.moreText.setOnClickListener(l);
        } else if(viewType == ViewType.MORE_SOURCE.ordinal()) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuListener.showCategorySelection(SpecimenSearchDialog.SpecimenType.Source);
                }
            };
            viewHolder.moreText.setOnClickListener(l);
        } else if(viewType == ViewType.MORE_PRINTER.ordinal()) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuListener.showPrinterSelection();
                }
            };
            viewHolder.moreText.setOnClickListener(l);
        } else if(viewType == ViewType.SOURCE.ordinal()) {
            SourceRow sourceItem = (SourceRow)item;
            // The radio is set from the item's selection state on every bind. The row and the
            // radio share one listener, so a tap on either reports the same choice.
            if(sourceItem.isSelected()) {
                viewHolder.sourceRadio.setChecked(true);
            } else {
                viewHolder.sourceRadio.setChecked(false);
            }

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectionListener.onSourceChosen(((SourceRow)item).getSourceValue());
                }
            };

            viewHolder.optionText.setText(sourceItem.getSourceName());
            viewHolder.sourceRow.setOnClickListener(l);
            viewHolder.sourceRadio.setOnClickListener(l);
        } else if(viewType == ViewType.TYPE.ordinal()) {
            TypeRow typeRow = (TypeRow)item;
            // Same pattern as the row above: the radio mirrors the item's selection, and the row
            // and radio share one listener.
            if(typeRow.isSelected()) {
                viewHolder.typeRadio.setChecked(true);
            } else {
                viewHolder.typeRadio.setChecked(false);
            }

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectionListener.onTypeChosen(((TypeRow)item).getTypeValue());
                }
            };

            viewHolder.optionText.setText(typeRow.getTypeName());
            viewHolder.typeRow.setOnClickListener(l);
            viewHolder.typeRadio.setOnClickListener(l);
        } else if(viewType == ViewType.PRINTER.ordinal()) {
            PrinterRow printerRow = (PrinterRow)item;
            // The printer's name comes from its lab record, and the whole row object is passed to
            // onPrinterChosen.
            viewHolder.printerText.setText(printerRow.getLabRecord().getName());

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectionListener.onPrinterRowClicked(printerRow);
                }
            };

            viewHolder.printerRadio.setChecked(printerRow.isSelected());

            viewHolder.printerRow.setOnClickListener(l);
            viewHolder.printerRadio.setOnClickListener(l);
        } else if (viewType == ViewType.BLANK.ordinal()) {
            BlankItem blank = (BlankItem) item;
            // The spacer height in dp is converted to pixels and written into the view's existing
            // layout params.
            viewHolder.blankView.getLayoutParams().height = ViewUtils.dpToPixels(context, blank.getSpacerHeight());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType().ordinal();
    }
}
