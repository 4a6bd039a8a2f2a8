/*
 * Draws an expanded supply row. After the shared title, tooltip and latex icon, it lists each item
 * of the row's group as an inflated property row with a summary, a detail tooltip and delete, edit
 * or edit-not-allowed controls. Taps on those controls go back through the listener as
 * onRemoveItem or onEditItem, or show a short toast.
 */
package com.brivitra.clinical.supplies.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.clinical.supplies.SupplyIds;
import com.brivitra.clinical.supplies.SupplyItemFormatter;
import com.brivitra.clinical.supplies.SupplyItemGroup;
import com.brivitra.clinical.supplies.SupplyItemUtils;
import com.brivitra.clinical.supplies.SupplyLayouts;
import com.brivitra.clinical.supplies.SupplyStrings;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;

import java.util.Iterator;

public final class ExpandedItemViewHolder extends SupplyViewHolder {
  /**
   * Container refilled on every bind with one child per item in the group.
   */
  private final ViewGroup propertiesLayout;

  public ExpandedItemViewHolder(SupplyItemViewListener supplyListItemViewListener, ViewGroup parent) {
    super(parent, supplyListItemViewListener);
    View layout = this.itemView.findViewById(SupplyIds.propertiesLayout);
    this.propertiesLayout = (ViewGroup)layout;
  }

  private boolean isVisible(View view) {
    return view.getVisibility() == View.VISIBLE;
  }

  @Override
  public void bind(SupplyHolder item, int sectionIndex, int rowIndex, SupplyItemFormatter textBuilder, LoadSettings.Response settingsResponse) {
    // Delegates so that all the work runs in bindItem.
    this.bindItem(item, sectionIndex, rowIndex, textBuilder, settingsResponse);
  }

  public void bindItem(SupplyHolder item, int sectionIndex, int rowIndex, SupplyItemFormatter viewBuilder, LoadSettings.Response settings) {
    super.bind(item, sectionIndex, rowIndex, viewBuilder, settings);
    // Rotated half a turn to mark the row as expanded.
    this.collapseButton.setRotation(180.0F);
    // Recycled holders keep their old children, so the container is cleared before refilling.
    this.propertiesLayout.removeAllViews();
    // Assumes the bound holder is a SupplyItemGroup; any other type throws ClassCastException.
    Iterator iterator = ((SupplyItemGroup)item).iterator();

    while(iterator.hasNext()) {
      final PickListItem pickListItem = (PickListItem)iterator.next();
      // Inflated against the container for its layout parameters, then added explicitly.
      View propertyRowView = LayoutInflater.from(this.getContext()).inflate(SupplyLayouts.cell_item_property, this.propertiesLayout, false);
      this.propertiesLayout.addView(propertyRowView);
      TextView summaryView = (TextView)propertyRowView.findViewById(android.R.id.text1);
      summaryView.setText(viewBuilder.buildSummary(pickListItem));
      RoverToolTipViewGroup.setToolTip(summaryView, SupplyItemUtils.buildItemDetails(pickListItem, this.getContext(), viewBuilder.getFormatter(), settings));
      View deleteButton = propertyRowView.findViewById(SupplyIds.deleteButton);
      View editButton = propertyRowView.findViewById(SupplyIds.editButton);
      View editNotAllowedImageView = propertyRowView.findViewById(SupplyIds.editNotAllowedImageView);
      // Read-only mode hides delete and edit (8 is View.GONE). An item that disallows editing
      // hides both and shows the not-allowed icon instead.
      if (this.getListener().isReadOnly()) {
        deleteButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
      } else if (!pickListItem.getAllowEdit()) {
        editButton.setVisibility(View.GONE);
        editNotAllowedImageView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
      }

      // Listeners are attached only to controls that are still visible, and each captures this
      // iteration's item.
      if (this.isVisible(deleteButton)) {
        RoverToolTipViewGroup.enableToolTip(deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            SupplyItemViewListener listener = ExpandedItemViewHolder.this.getListener();
            listener.onRemoveItem(pickListItem);
          }
        });
      }

      if (this.isVisible(editButton)) {
        RoverToolTipViewGroup.enableToolTip(editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            SupplyItemViewListener listener = ExpandedItemViewHolder.this.getListener();
            listener.onEditItem(pickListItem);
          }
        });
      }

      if (this.isVisible(editNotAllowedImageView)) {
        RoverToolTipViewGroup.enableToolTip(editNotAllowedImageView);
        editNotAllowedImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(ExpandedItemViewHolder.this.getContext(), SupplyStrings.edit_not_allowed_message, Toast.LENGTH_SHORT).show();
          }
        });
      }
    }

  }
}
