/*
 * Feeds a sticky-header list with up to two sections: the items added in this session (newItems,
 * always section 0 when present) and the existing items grouped by supply (section 1 when both
 * show, else 0). Adds go through addItem, which fills a missing inventory location, merges into an
 * equal new item or appends and selects it, and may stop for a latex or field-conflict dialog;
 * rows are then notified and scrolled to after the next layout. Removals park one item in the
 * pending fields, or a whole clear in removedItems, behind an undo snackbar: Undo restores it and
 * any other dismissal commits it. selectedItem marks the single expanded row, and deselecting
 * merges it with an equal item. setSettings must be called before latex products are added, and
 * setCoordinatorLayout before any removal shows the snackbar.
 */
package com.brivitra.clinical.supplies.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.ContinueCancelAlert;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.supplies.SupplyAttrs;
import com.brivitra.clinical.supplies.SupplyGroupList;
import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.clinical.supplies.SupplyItemFormatter;
import com.brivitra.clinical.supplies.SupplyItemGroup;
import com.brivitra.clinical.supplies.SupplyItemUtils;
import com.brivitra.clinical.supplies.SupplyLayouts;
import com.brivitra.clinical.supplies.SupplyStrings;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.clinical.supplies.picklist.view.PickListView;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.android.infrastructure.stickyheaders.TextStickyHeaderAdapter;
import com.google.android.material.snackbar.Snackbar;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Adapter for displaying a list of {@link PickListItem}s.
 */
public class SupplyListAdapter extends TextStickyHeaderAdapter<BaseSupplyViewHolder> implements SupplyItemViewListener {

    /**
     * Items added in this session, in display order. The list object is final, so setNewItems
     * copies into it and the list from getNewItems stays the live one.
     */
    private final ArrayList<PickListItem> newItems = new ArrayList<>();

    /**
     * For a removal from the existing section, the item index from existingItems.indexOfItem,
     * handed back to insertItem on undo; -1 once restored.
     */
    private int pendingPosition;
    /**
     * The single removed item that Undo can bring back; null when nothing is pending.
     */
    private PickListItem pendingItem;
    /**
     * Row of the pending item at removal time: its index in newItems, or the index of the group
     * that held it in existingItems.
     */
    private int pendingIndex;

    /**
     * The one expanded row, compared by identity. For new rows it is a PickListItem; for existing
     * rows it is whatever existingItems.get returned.
     */
    private SupplyHolder selectedItem;

    /**
     * One formatter shared by every bound row and by formatExpiration.
     */
    private final SupplyItemFormatter textBuilder;

    private final PickListView presenter;

    /**
     * @see #setCoordinatorLayout
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Built on first use and reshown afterwards; dismissSnackbar nulls it, so the next removal
     * builds a new one.
     */
    private Snackbar snackbar;

    /**
     * The existing items, grouped by supply.<br><br>
     * {@link #getExistingItems()}, {@link #getNewItems()} are provided to get all the pick list items.
     */
    private SupplyGroupList existingItems;

    /**
     * Null until setSettings is called. It is read for the latex allergy check, for the unique
     * supply identifier caption and on every row bind.
     */
    private LoadSettings.Response settingsResponse;

    /**
     * Reference to all removed items for a full restore.
     */
    private ArrayList<PickListItem> removedItems;
    /**
     * Records which section the pending item came from. This picks the restore path in
     * restorePendingItems and decides whether clearPendingItem reports the item.
     */
    private boolean inNewItemsMode;

    /**
     *
     * @param supplyGroupList The existing items, grouped by supply.
     */
    public SupplyListAdapter(Context context, SupplyGroupList supplyGroupList, DateFormatter formatter, PickListView presenter) {
        super(context);
        this.existingItems = supplyGroupList;
        // The formatter is built once here from the context and date formatter and is never
        // replaced.
        textBuilder = new SupplyItemFormatter(context, formatter);
        this.presenter = presenter;
    }

    /**
     * Returns the index in newItems of the row the new item went into, or -1 when the caller must
     * append it. With a one-time supply pair, the conflict dialog is shown and the selected item's
     * index is returned when it sits in newItems. Otherwise the first equal item absorbs the new
     * counts. With newItems [A, B] and newItem equal to B, B.addCounts runs, a toast shows and 1
     * comes back.
     */
    private int addOrMergeItem(PickListItem newItem) {
        // If selected one time supply item, show conflict dialog.
        if (selectedItem != null && SupplyItemUtils.isOneTimeSupplyPair(newItem, selectedItem)) {
            showConflictDialog(newItem);
            for (int i = 0; i < newItems.size(); i++) {
                if (newItems.get(i) == selectedItem)
                    return i;
            }
        }

        int index = -1;
        PickListItem mergedItem = null;
        for (int i = 0; i < newItems.size(); i++) {
            final PickListItem item = newItems.get(i);
            // Matching uses equals, not identity, so a separately built item that PickListItem
            // considers equal is merged.
            if (item.equals(newItem)) {
                index = i;
                mergedItem = item;
                break;
            }
        }

        if (mergedItem != null) {
            mergedItem.addCounts(newItem);
            showItemAddedToast();
        }

        return index;
    }

    private void addPickListItem(PickListItem newItem) {
        // Dismissing the snackbar ends any open undo window, and its dismiss callback commits the
        // pending removal.
        dismissSnackbar();

        // If inv loc is empty, set to default, or first, inv loc
        if (newItem.getInventoryLocation() == null) {
            if (newItem.getSupply().getDefaultInventoryLocation() != null)
                newItem.setInventoryLocation(newItem.getSupply().getDefaultInventoryLocation());
            else if (newItem.getSupply().getInventoryLocations() != null && !newItem.getSupply().getInventoryLocations().isEmpty())
                newItem.setInventoryLocation(newItem.getSupply().getInventoryLocations().get(0));
        }

        // Read before addOrMergeItem and clearSelection, which may change or clear selectedItem.
        var oneTimeSupplySelected = selectedItem != null && selectedItem.getSupply().isOneTimeSupply();
        int updatedIndex = -1;

        // Any changes/additions are actually made here in the adapter.
        boolean isInitialPickListAdd = newItems.isEmpty();

        // With newItems empty there is nothing to merge with, and the new section will appear
        // together with its header.
        if (!isInitialPickListAdd)
            updatedIndex = addOrMergeItem(newItem);

        // Only when nothing merged: clearSelection merges the old selection with any equal item
        // and deselects it before the new item can take the selection.
        if (updatedIndex == -1){
            clearSelection(false);
        }

        // If adding a new supply item that isn't latex or for a non-allergic patient, add the item to the list.
        if (updatedIndex != -1 && !oneTimeSupplySelected || !newItem.getSupply().getIsLatexProduct() || !settingsResponse.patientHasLatexAllergy()) {
            int position;
            // A new item is appended and selected.
            if (updatedIndex == -1){
                newItems.add(newItem);
                selectedItem = newItem;
                // The new section is index 0 here because newItems is non-empty after the append;
                // the row is its last one.
                position = rowPositionOf(0, newItems.size() - 1);
            }
            else
                position = rowPositionOf(0, updatedIndex);
            // Passing updatedIndex lets notifyItemsInserted tell a merged row (changed) from an
            // appended one (inserted).
            notifyItemsInserted(isInitialPickListAdd, updatedIndex, position);
        }
        // Otherwise, add the item and scroll to it after the user confirms the alert dialog.
        else
            showLatexAlert(newItem, isInitialPickListAdd, updatedIndex);
    }

    /**
     * @param newItem   The new item on the Supply order dialog that was tapped on.
     */
    private void showConflictDialog(final PickListItem newItem) {
        // The selected holder is cast to PickListItem because the setters used below live on that
        // type.
        final PickListItem existingItem = (PickListItem)selectedItem;
        // Each returned conflict names one differing field and gets its own Replace/Cancel dialog.
        // Replace copies newItem's value onto the selected item and refreshes its row; Cancel
        // leaves it unchanged.
        var conflicts = SupplyItemUtils.mergeSupplyFields(newItem, existingItem);

        for (var conflict : conflicts) {
            String dialogMessage = null;
            DialogInterface.OnClickListener listener = null;

            switch (conflict) {
                case Lot:
                    dialogMessage = (getContext().getString(SupplyStrings.lot_mismatch_message,
                            newItem.getLotNumber(),
                            selectedItem.getSupply().getDisplayName(),
                            existingItem.getLotNumber()));
                    // The listener captures existingItem as it was when the dialog was built, so a
                    // later change of selection doesn't redirect the replacement.
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            existingItem.setLotNumber(newItem.getLotNumber());
                            refreshItem(existingItem);
                        }
                    };
                    break;

                case Serial:
                    dialogMessage = (getContext().getString(SupplyStrings.serial_mismatch_message,
                            newItem.getSerialNumber(),
                            selectedItem.getSupply().getDisplayName(),
                            existingItem.getSerialNumber()));
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            existingItem.setSerialNumber(newItem.getSerialNumber());
                            refreshItem(existingItem);
                        }
                    };
                    break;

                case Expiration:
                    dialogMessage = (getContext().getString(SupplyStrings.expiration_mismatch_message,
                            formatExpiration(newItem),
                            selectedItem.getSupply().getDisplayName(),
                            formatExpiration(existingItem)));
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            existingItem.setExpirationDate(newItem.getExpirationDate());
                            refreshItem(existingItem);
                        }
                    };
                    break;

                case UniqueSupplyIdentifier:
                    // The caption comes from settingsResponse, so settings must be set before this
                    // conflict can show.
                    dialogMessage = (getContext().getString(SupplyStrings.unique_supply_identifier_mismatch_message,
                            settingsResponse.getUniqueSupplyIdentifierCaption(),
                            newItem.getUniqueSupplyIdentifier(),
                            selectedItem.getSupply().getDisplayName(),
                            existingItem.getUniqueSupplyIdentifier()));
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            existingItem.setUniqueSupplyIdentifier(newItem.getUniqueSupplyIdentifier());
                            refreshItem(existingItem);
                        }
                    };
                    break;
            }

            presenter.showDialog(new AlertDialog.Builder(getContext()).setTitle(SupplyStrings.mismatch_dialog_title).setMessage(dialogMessage)
                    .setPositiveButton(SupplyStrings.replace_button, listener)
                    .setNegativeButton(SupplyStrings.cancel_button, null).create());
        }
    }

    /**
     * Commits whatever undo was waiting for. A pending bulk clear is simply forgotten, leaving
     * those new items gone. A single item removed from the existing section is passed to
     * presenter.setPickListItems as a one-element list, while a removed new item is just dropped.
     * Only the single-item path resets pendingItem and pendingIndex.
     */
    private void clearPendingItem() {
        if (removedItems != null)
            removedItems = null;
        else {
            if (!inNewItemsMode && pendingItem != null)
                presenter.setPickListItems(Collections.singletonList(pendingItem));
            pendingItem = null;
            pendingIndex = -1;
        }
    }

    private String formatExpiration(PickListItem item) {
        return textBuilder.getFormatter().formatDate(item.getExpirationDate());
    }

    private SupplyHolder itemAt(int sectionIndex, int rowIndex) {
        // rowIndex means a group index in the existing section and an item index in the new one.
        return isExistingSection(sectionIndex) ? existingItems.get(rowIndex) : newItems.get(rowIndex);
    }

    /**
     * Maps a side to its current section index. New items are always 0, and asking for them throws
     * when they are absent, since that section isn't shown. Existing items are 1 when new items
     * are shown and 0 otherwise. With newItems [A] and some groups, new is 0 and existing is 1.
     */
    private int sectionIndexFor(boolean isNewItem) {
        if (isNewItem) {
            if (newItems.isEmpty())
                throw new IllegalStateException("No items in _newItems. Add item to _newItems first!");
            else
                return 0;
        } else {
            return newItems.isEmpty() ? 0 : 1;
        }
    }

    /**
     * With two sections the existing one is index 1. With one section it is the existing one
     * exactly when newItems is empty, whatever sectionIndex is passed.
     */
    private boolean isExistingSection(int sectionIndex){
        int sectionCount = getSectionCount();

        if (sectionCount == 0)
            throw new IllegalStateException("No sections");
        else if (sectionCount == 2)
            return sectionIndex == 1;
        // Only section displayed will be new items...
        else return newItems.isEmpty();
    }

    private List<? extends SupplyHolder> itemsForSection(int sectionIndex){
        // Returns the live backing list for a section, used for indexOf lookups.
        return isExistingSection(sectionIndex) ? existingItems : newItems;
    }

    /**
     * Notifies the list of an add, then scrolls to it. On the first add the new section appears
     * with its header just above the row, so two rows starting at position - 1 are inserted: with
     * the new row at flat position 1, rows 0 and 1 are inserted. A merge only changes the row, and
     * an append inserts one.
     */
    private void notifyItemsInserted(boolean isInitialPickListAdd, int updatedIndex, int position) {
        if (isInitialPickListAdd) {
            notifyItemRangeInserted(position - 1, 2);
            presenter.dismissDialog();
        } else if (updatedIndex != -1)
            notifyItemChanged(position);
        else
            notifyItemInserted(position);

        // Scroll to the row once the list has been laid out again.
        final var stickyLayout = (StickyHeaderLayout)recyclerView.getParent();
        stickyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the scroll run once, not on every later
                // layout.
                stickyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Offsetting by the header height keeps the row from sitting under the sticky
                // header.
                smoothScrollToFlatPosition(position, stickyLayout.getHeaderHeight());
            }
        });
        // Requesting layout ensures a layout pass happens, so the listener fires.
        recyclerView.requestLayout();
    }

    /**
     * If the selected Supply item is a {@link PickListItem} that equals another new item,
     * merges it into that item.
     *
     * @param shouldRecalculateScrollPosition When <code>true</code>, the removed and changed rows
     *                                        are not notified.
     */
    private void mergeSelectedItem(boolean shouldRecalculateScrollPosition){
        // Only a PickListItem selection can be merged.
        if (!(selectedItem instanceof PickListItem))
            return;

        int removeIndex = -1;
        int replaceIndex = -1;
        // One pass finds the selected row by identity and another row equal to it; with several
        // equal rows, the last one is kept. In [A, B, A2], with A2 selected and equal to A,
        // removeIndex is 2 and replaceIndex is 0, so A takes A2's counts and row 2 goes away.
        for (int i = 0; i < newItems.size(); i++){
            final PickListItem item = newItems.get(i);
            if (item == selectedItem)
                removeIndex = i;
            else if (item.equals(selectedItem))
                replaceIndex = i;
        }

        // If (remove != -1 && replace != -1), we must have a duplicate.
        if (replaceIndex != -1 && removeIndex != -1){
            newItems.get(replaceIndex).addCounts(newItems.get(removeIndex));
            newItems.remove(removeIndex);
            if (removeIndex < replaceIndex)
                replaceIndex--;

            if (!shouldRecalculateScrollPosition) {
                // Rows are notified against section 0, since merging only happens among new items
                // and at least the replacing row remains.
                final int section = sectionIndexFor(true);
                notifyRowRemoved(section, removeIndex);
                notifyRowChanged(section, replaceIndex);
            }
        }
    }

    private void showLatexAlert(final PickListItem newItem, boolean isInitialPickListAdd, final int updatedIndex) {
        // Prompts with a critical continue/cancel alert through the presenter. Only Continue adds
        // or updates the row; a cancel sends no notification.
        presenter.promptForScan(new ContinueCancelAlert(getContext(),
                getContext().getString(SupplyStrings.latex_alert_title),
                        getContext().getString(SupplyStrings.latex_alert_message),
                        AlertSeverity.Critical),
                new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult result, AlertModel selectedAlert, List<AlertModel> ignoredAlerts) {
                        if (result == AlertResult.Continue) {
                            int position;
                            if (updatedIndex == -1){
                                newItems.add(newItem);
                                selectedItem = newItem;
                                // sectionIndexFor(true) is 0 here and can't throw, since the item
                                // was just appended.
                                position = rowPositionOf(sectionIndexFor(true), newItems.size() - 1);
                            }
                            else
                                position = rowPositionOf(sectionIndexFor(true), updatedIndex);
                            notifyItemsInserted(isInitialPickListAdd, updatedIndex, position);
                        }
                    }
        });
    }

    private void showUndoSnackbar(){
        // Reshows an existing snackbar rather than rebuilding it. Without one, a CoordinatorLayout
        // is required.
        if (snackbar != null)
            snackbar.show();
        else {
            if (coordinatorLayout == null)
                throw new IllegalStateException("CoordinatorLayout must be set in order to show snackbars!");

            snackbar = Snackbar.make(coordinatorLayout, SupplyStrings.item_removed_message, Snackbar.LENGTH_LONG);

            // Tint the snackbar background with the themed color.
            final int snackbarColor = ColorUtils.getThemeColor(getContext(), SupplyAttrs.snackbarBackgroundColor);
            // SRC_ATOP tints the background drawable with the theme color while keeping its shape.
            snackbar.getView().getBackground().setColorFilter(new PorterDuffColorFilter(snackbarColor, PorterDuff.Mode.SRC_ATOP));

            snackbar.setAction(SupplyStrings.undo_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo restores the pending removal. This dismissal arrives as
                    // DISMISS_EVENT_ACTION, so the callback below skips the commit.
                    restorePendingItems();
                }
            });
            snackbar.show();
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // Any other dismissal, such as a timeout, a swipe or dismissSnackbar, commits
                    // the pending removal.
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION)
                        clearPendingItem();
                }
            });
        }
    }

    private void showItemAddedToast(){
        Toast.makeText(getContext(), SupplyStrings.item_merged_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Undoes the last removal. A bulk clear is re-added through addItems as new items, merging
     * with any equal item added since, followed by a full refresh. A single item goes back to its
     * side: new items are reinserted at pendingIndex unless an equal item now exists, whose counts
     * then absorb it. Existing items go back through insertItem, which reports whether a row was
     * inserted. With [A, C] and B pending at index 1, the list becomes [A, B, C] and row 1 is
     * notified as inserted.
     */
    private void restorePendingItems() {
        boolean indexInserted = false;

        if (removedItems != null){
            addItems(removedItems, false);
            removedItems = null;
            return;
        }

        boolean isInitialPickListAdd;
        if (inNewItemsMode) {
            isInitialPickListAdd = newItems.isEmpty();

            // Whether we add item to list or merge is determined at runtime, do the same thing here
            if (!newItems.contains(pendingItem)) {
                // Merging instead of reinserting keeps newItems free of two equal rows.
                newItems.add(pendingIndex, pendingItem);
                indexInserted = true;
            } else {
                pendingIndex = newItems.indexOf(pendingItem);
                newItems.get(pendingIndex).addCounts(pendingItem);
            }
        } else {
            isInitialPickListAdd = existingItems.isEmpty();
            indexInserted = existingItems.insertItem(pendingPosition, pendingItem);
        }

        // On the existing side, pendingIndex is still the group index recorded at removal.
        final int position = rowPositionOf(sectionIndexFor(inNewItemsMode), pendingIndex);

        // If the section was empty, its header and the row come back together, so two rows from
        // position - 1 are inserted.
        if (isInitialPickListAdd) {
            notifyItemRangeInserted(position - 1, 2);
            presenter.dismissDialog();
        } else if (indexInserted) notifyItemInserted(position);
        else notifyItemChanged(position);

        // Resetting the pending fields keeps a later dismissal from committing or restoring the
        // same item again.
        pendingItem = null;
        pendingIndex = -1;
        pendingPosition = -1;
    }

    @Override
    public void onRemoveItem(PickListItem pickListItem) {
        // Removes one item and offers undo. Any earlier pending removal is committed first, since
        // there is a single undo slot.
        presenter.refresh();

        // The section is resolved before the item leaves, because removing the last item takes its
        // section away.
        final int sectionIndex = sectionIndexFor(newItems.contains(pickListItem));

        if (pendingItem != null)
            clearPendingItem();

        // Stays 0 if the item isn't found in newItems.
        int position = 0;
        boolean didRemove = true;
        boolean isRemoveSection = false;

        pendingItem = pickListItem;
        inNewItemsMode = !isExistingSection(sectionIndex);

        if (inNewItemsMode) {
            for (int i = 0; i < newItems.size(); i++) {
                final PickListItem item = newItems.get(i);
                if (item == pickListItem) {
                    pendingIndex = i;
                    // 'pendingIndex' has been calculated at this point.
                    position = rowPositionOf(sectionIndex, pendingIndex);
                    newItems.remove(i);
                    break;
                }
            }
            isRemoveSection = newItems.isEmpty();
        } else {
            // In the existing section the row is the group holding the item. removeItem's result
            // picks between a removed row and a changed one.
            pendingIndex = existingItems.findGroupContaining(pickListItem);
            // 'pendingIndex' has been calculated at this point.
            position = rowPositionOf(sectionIndex, pendingIndex);
            pendingPosition = existingItems.indexOfItem(pickListItem);
            didRemove = existingItems.removeItem(pickListItem);
            isRemoveSection = existingItems.isEmpty();
        }

        // The identity check only matches a selected new item; when a section empties, the
        // selection is cleared as well.
        if (pendingItem == selectedItem || isRemoveSection)
            selectedItem = null;

        // Removing a whole section also removes its header row
        if (isRemoveSection) {
            // Mirrors the insert case: the header at position - 1 and the row go together.
            notifyItemRangeRemoved(position - 1, 2);
            presenter.dismissDialog();
        }
        else if (didRemove)
            notifyItemRemoved(position);
        else notifyItemChanged(position);

        // Clear the _removedItems reference since we just want to restore a single item.
        removedItems = null;
        showUndoSnackbar();
    }

    /**
     * Adds items to one side without per-row notifications, then refreshes the whole list.
     * Existing items go through addItem; new items merge counts into an equal item or are appended
     * at the end.
     */
    public void addItems(ArrayList<PickListItem> items, boolean isExisting){
        for (var item : items){
            if (isExisting){
                existingItems.addItem(item);
            } else if (newItems.contains(item)){
                var idx = newItems.indexOf(item);
                newItems.get(idx).addCounts(item);
            } else {
                newItems.add(item); // TODO: Figure out where to place the items?
            }
        }
        notifyDataSetChanged();
        presenter.dismissDialog();
    }

    public void addItem(PickListItem item) {
        addPickListItem(item);
    }

    public void clearSelection(boolean scrollToSelectedItem) {
        if (selectedItem != null) {
            mergeSelectedItem(scrollToSelectedItem);
            selectedItem = null;
        }
    }

    public void clearNewItems(){
        // A copy of the list is kept for undo before the list is cleared.
        removedItems = new ArrayList<>(newItems);
        newItems.clear();
        notifyDataSetChanged();
        presenter.dismissDialog();
        showUndoSnackbar();
    }

    public void dismissSnackbar(){
        // Dismissing fires the callback, committing any pending removal. Nulling the field makes
        // the next removal build a new snackbar.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public ArrayList<SupplyItemGroup> getExistingItems() {
        // Returns the live grouped list held by the adapter.
        return this.existingItems;
    }

    public SupplyHolder getSelectedItem(){
        return this.selectedItem;
    }

    /**
     * Four view types: existing rows are 12 when selected and 11 otherwise; new rows are 13 when
     * selected and 14 otherwise. onCreateRowViewHolder maps these to holders.
     */
    @Override
    public int getRowViewType(int sectionIndex, int rowIndex) {
        // The selected row uses the expanded view type.
        final var isSelected = selectedItem != null && selectedItem == itemAt(sectionIndex, rowIndex);

        if (isExistingSection(sectionIndex))
            return isSelected ? 12 : 11;
        else
            return isSelected ? 13 : 14;
    }

    public ArrayList<PickListItem> getNewItems(){
        // Live list; changes made through it send no notifications.
        return newItems;
    }

    @Override
    public int getRowCount(int sectionIndex) {
        if (isExistingSection(sectionIndex))
            return existingItems.size();
        return newItems.size();
    }

    @Override
    public int getSectionCount() {
        // Zero to two sections; an empty side gets no section and no header.
        var totalSections = 0;
        if (!newItems.isEmpty())
            totalSections++;
        if (!existingItems.isEmpty())
            totalSections++;
        return totalSections;
    }

    public void refreshItem(PickListItem item) {
        // Notifies the row holding the item: its own index among new items, otherwise the index of
        // the existing group containing it.
        if (newItems.contains(item)) {
            notifyItemChanged(rowPositionOf(sectionIndexFor(true), newItems.indexOf(item)));
        }
        else
            notifyItemChanged(rowPositionOf(sectionIndexFor(false), existingItems.findGroupContaining(item)));
    }

    @Override
    public void onEditItem(PickListItem pickListItem) {
        // Forwards to the presenter; the adapter's lists don't change here.
        presenter.removeItem(pickListItem);
    }

    @Override
    public void onExpirationChanged(Date newDate) {
        presenter.setSelectedDate(newDate);
    }

    @Override
    public void onBindRowViewHolder(BaseSupplyViewHolder supplyViewHolder, int sectionIndex, int rowIndex) {
        // Every row gets the shared formatter and the current settings.
        supplyViewHolder.bind(itemAt(sectionIndex, rowIndex), sectionIndex, rowIndex, textBuilder, settingsResponse);
    }

    @Override
    public BaseSupplyViewHolder onCreateRowViewHolder(ViewGroup parent, int rowViewType) {
        // Maps the view types from getRowViewType to holder classes; any other value throws.
        if (rowViewType == 13)
            return new SupplyEditViewHolder(this, parent);
        else if (rowViewType == 14)
            return new SupplyInfoViewHolder(this, parent);
        else if (rowViewType == 11)
            return new NewItemViewHolder(this, parent);
        else if (rowViewType == 12)
            return new ExpandedItemViewHolder(this, parent);
        else
            throw new IllegalStateException("Unknown view type: " + rowViewType);
    }

    public void setExpirationOnSelected(Date date){
        // Only a selected PickListItem gets the date; other selections are ignored.
        if (selectedItem instanceof PickListItem) {
            ((PickListItem) selectedItem).setExpirationDate(date);
            refreshItem((PickListItem) selectedItem);
        }
    }

    public void removeItems(List<PickListItem> items) {
        // Removes every equal element without notifying the list.
        newItems.removeAll(items);
    }

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public void setExistingItems(SupplyGroupList existingItems) {
        // Replaces the grouped list without notifying the list.
        this.existingItems = existingItems;
    }

    public void setSelectedItem(SupplyHolder selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setNewItems(ArrayList<PickListItem> newItems){
        // Copies into the final list without notifying.
        this.newItems.clear();
        this.newItems.addAll(newItems);
    }

    /**
     * Whether the list is read-only for the user.
     *
     * @return <code>true</code> if read-only, <code>false</code> otherwise.
     */
    @Override
    public boolean isReadOnly() {
        // Row holders read this to hide the delete and edit buttons.
        return presenter.isReadOnly();
    }

    /**
     * @param settingsResponse Used when binding rows and when checking for latex allergies.
     */
    public void setSettings(LoadSettings.Response settingsResponse) {
        this.settingsResponse = settingsResponse;
    }

    @Override
    public void onItemSelected(SupplyHolder item) {
        // Toggles the expanded row for the tapped item and scrolls to it.
        presenter.refresh();

        // Always attempt to merge the current item to abide by single item selection
        mergeSelectedItem(false);

        final int sectionIndexForItem = sectionIndexFor(newItems.contains(item));
        final int rowIndexForItem = itemsForSection(sectionIndexForItem).indexOf(item);

        // Toggle the expanded cell
        if (item == selectedItem)
            selectedItem = null;
        else
            selectedItem = item;

        // A full refresh is used because two rows change view type: the old selection collapses
        // and the new one expands.
        notifyDataSetChanged();

        if (selectedItem != null){
            // Scroll to the row once the list has been laid out again.
            final var stickyLayout = (StickyHeaderLayout)recyclerView.getParent();
            stickyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    stickyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Scrolls by section and row, offset by the header height so the expanded row
                    // isn't left under the sticky header.
                    scrollToRowWithOffset(sectionIndexForItem, rowIndexForItem, stickyLayout.getHeaderHeight());
                }
            });
            recyclerView.requestLayout();
        }
    }

    @Override
    protected int getRowLayoutId() {
        return SupplyLayouts.cell_supply_section;
    }

    @Override
    protected String getHeaderText(int sectionIndex) {
        // The header names whichever side isExistingSection maps this index to.
        return isExistingSection(sectionIndex) ? getContext().getString(SupplyStrings.existing_items_header) : getContext().getString(SupplyStrings.new_items_header);
    }
}
