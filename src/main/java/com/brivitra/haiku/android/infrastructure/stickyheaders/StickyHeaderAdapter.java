/*
 * Maps sections, each a header followed by rows, onto the flat positions a RecyclerView works
 * with. flatItems holds that map and is rebuilt by an observer the constructor registers on the
 * adapter itself, so every notify call, as well as attachment, refreshes positions from the
 * subclass's section and row counts. Collapsing lists only one header per section, so positions
 * then equal section indexes. Subclasses supply counts, view types and holders; the StickyHeaders
 * methods let StickyHeaderLayout build and bind its floating header with the same header holders,
 * and the scroll helpers turn section and row indexes into positions for the attached
 * LinearLayoutManager.
 */
package com.brivitra.haiku.android.infrastructure.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.SmoothScroller;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

/**
 * A RecyclerView.Adapter base class for sticky header lists. Provides default support for displaying a header at the
 * start of every section.
 * <p>
 * The list is built from "sections", each of which represents possible multiple rows, preceded by the section header,
 * flat this list looks like:
 * <pre>
 * - Header 1
 * - Row 1 in section 1
 * - Row 2 in section 1
 * ...
 * - Header 2
 * - Row 1 in section 2
 * - Row 2 in section 2
 * ...
 * </pre>
 * When the list is collapsed only the headers are shown.
 * <p>
 * When performing notify-style updates, use the respective notify method in this class which translates section and
 * row indexes to list positions.
 * <p>
 * Designed for subclassing, override methods to setup the section headers and rows as needed.
 */
public abstract class StickyHeaderAdapter<HeaderViewHolder extends RecyclerView.ViewHolder, RowViewHolder extends ViewHolder> extends RecyclerView.Adapter<ViewHolder> implements
        StickyHeaders<HeaderViewHolder> {

    /**
     * Position-indexed map from list position to section and row; getItemCount is its size, so it
     * stays empty until attachment or the first notify call.
     */
    private final ArrayList<FlatItem> flatItems = new ArrayList<>();
    /**
     * When true only headers are listed, positions equal section indexes, and hasHeaders reports
     * false so a sticky layout hides its floating header.
     */
    private boolean collapsed = false;
    /**
     * Set on attachment; every scroll helper uses it and casts its layout manager to
     * LinearLayoutManager, so those helpers need an attached adapter with a linear layout manager.
     */
    protected RecyclerView recyclerView;

    /**
     * The section and row shown at one position of the flattened list. A row of -1 marks the section header.
     */
    public class FlatItem {
        public int section;
        public int row;

        /**
         * Creates a FlatItem reference to hold the section and row mapping when flattening the list.
         *
         * @param section The index of the section the row is in.
         * @param row     The row index within the section
         */
        public FlatItem(int section, int row) {
            this.section = section;
            this.row = row;
        }

        // Helper method to determine if this item is a valid section or not
        boolean isSectionHeader() {
            // Orphan rows use row indexes from 0 up, so they are never taken for headers;
            // FlatItem(-1, -1) is not a header either.
            return row == -1 && section != -1;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Accepts FlatItem and its subclasses; items are equal when both section and row
            // match, in line with hashCode.
            if (!FlatItem.class.isAssignableFrom(obj.getClass())) {
                return false;
            }
            final FlatItem other = (FlatItem) obj;
            if (this.section != other.section) {
                return false;
            }
            return this.row == other.row;
        }

        @Override
        public int hashCode() {
            // Mixes both fields; for section 1, row -1 the hash is (17 * 23 + 1) * 23 - 1 = 9015.
            int hash = 17;
            hash = 23 * hash + this.section;
            hash = 23 * hash + this.row;
            return hash;
        }

    }

    public StickyHeaderAdapter() {

        // Registered on itself at construction so that every notify call, including the ones in
        // this class, rebuilds flatItems from the subclass's current counts; subclasses must
        // therefore change their data before notifying.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebuildFlatItems();
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                rebuildFlatItems();
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rebuildFlatItems();
                super.onItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                rebuildFlatItems();
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rebuildFlatItems();
                super.onItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                rebuildFlatItems();
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }
        });

    }

    /**
     * Creates a list of FlatItems indexed from the start of section 0 until the end of the last section.
     */
    private void rebuildFlatItems() {
        // Cleared first so no position from the old layout survives; with no sections and no
        // orphan rows the list stays empty.
        flatItems.clear();
        // Sectioned list
        if (this.getSectionCount() > 0) {
            // Expanded with row counts [2, 3] this yields seven items: H0, (0,0), (0,1), H1,
            // (1,0), (1,1), (1,2); collapsed it yields H0, H1. totalCount is used only to size the
            // backing array.
            int totalCount = 0;
            // Go through all sections and add them in order. If it is collapsed, only add the header.
            for (int section = 0; section < getSectionCount(); section++) {
                if (!collapsed) {
                    int count = getRowCount(section);
                    totalCount += count;
                    flatItems.ensureCapacity(totalCount + 1);
                    flatItems.add(new FlatItem(section, -1));
                    // Not collapsed, add all items
                    for (int row = 0; row < count; row++) {
                        flatItems.add(new FlatItem(section, row));
                    }
                } else {
                    // Collapsed, only add the header.
                    flatItems.add(new FlatItem(section, -1));
                }
            }
        }
        // Orphan items, only supports firstSection
        else if (hasOrphanRows()) {
            // No sections, add all rows of the first section.
            for (int row = 0; row < getRowCount(0); row++) {
                // Rows get section 0 and no header item, so positions equal row indexes.
                flatItems.add(new FlatItem(0, row));
            }
        }
    }

    /**
     * The position of the header for the section.
     *
     * @param section The section to find the header for
     * @return the header position, matching what is visually displayed
     */
    private int sectionHeaderPosition(int section) {
        // Counts one header plus all rows for every earlier section; with row counts [2, 3],
        // section 1 gives 0 + 1 + 2 = 3. The result is the expanded-list position whatever the
        // collapsed state; an invalid section gives NO_POSITION.
        if (isValidSection(section)) {
            int headerPosition = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                if (section == i) {
                    break;
                }
                // We have a Header View for each section, so we need to add this one.
                headerPosition++;
                // Then append all the rows from previous sections so we get the correct row position.
                headerPosition += getRowCount(i);
            }
            return headerPosition;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Create a new LinearSmoothScroller for the adapter's RecyclerView, with a pixel offset that is added to the
     * result of normal RecyclerView contract calculations.
     *
     * @param targetPosition The target position for the scroller.
     * @param offset         A pixel offset to add to the result of Scroller.calculate methods. This translates
     *                       scrolled positions, affecting the scroller.
     * @return A new LinearSmoothScroller.
     */
    private SmoothScroller createOffsetSmoothScroller(int targetPosition, final int offset) {
        // The offset is added to the vertical distance LinearSmoothScroller computes for the
        // target once it is laid out, shifting where the start-aligned target stops by that many
        // pixels.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                int dy = super.calculateDyToMakeVisible(view, snapPreference);
                return dy + offset;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Align the target with the top of the list.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(targetPosition);
        return scroller;
    }

    /**
     * Scroll to the given flat position in the adapter, with an optional offset used only for sections.
     *
     * @param flatPosition    The flat position in the list. This is visual index when not collapsed (accounting
     *                        for headers), and the section index otherwise.
     * @param useSmoothScroll If the scroll should be smooth or scroll the item immediately
     * @param applySectionOffset If the offset for the section is applied, if it exists
     */
    private void scrollToFlatPosition(int flatPosition, boolean useSmoothScroll, boolean applySectionOffset) {
        // Positions outside the current flatItems are ignored, so nothing scrolls before the
        // adapter has been attached and built.
        if (isValidFlatPosition(flatPosition)) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int sectionOffset = 0;
            if (applySectionOffset) {
                // getHeaderPosition gives the section of the target, and that section's pixel
                // offset from the subclass is used by both scroll modes.
                int section = getHeaderPosition(flatPosition);
                sectionOffset = getScrollOffsetForSection(section);
            }
            if (useSmoothScroll) {
                SmoothScroller smoothScroller = createOffsetSmoothScroller(flatPosition, sectionOffset);
                llm.startSmoothScroll(smoothScroller);
            } else {
                // Places the target item offset pixels from the list's start without animation.
                llm.scrollToPositionWithOffset(flatPosition, sectionOffset);
            }
        }
    }

    private boolean isValidFlatPosition(int position) {
        // Checked against the current flat list, so the valid range depends on the collapsed
        // state.
        return position >= 0 && position < flatItems.size();
    }

    private boolean isValidRowPosition(int section, int row) {
        return isValidSection(section) && row >= 0 && row < getRowCount(section);
    }

    private boolean isValidSection(int section) {
        return section >= 0 && section < getSectionCount();
    }

    /**
     * The position received is the section index that StickyHeaderLayout takes from
     * getHeaderPosition, so the floating header is bound by the same onBindHeaderViewHolder as
     * headers in the list.
     */
    @Override
    public void bindHeader(HeaderViewHolder header, int position ) {
        // Default implementation, just pass up to allow setup of non-abstract headers.
        onBindHeaderViewHolder(header, position);
    }

    /**
     * @return the collapsed state of the list.
     */
    public boolean isCollapsed() {
        return this.collapsed;
    }

    /**
     * Get the position of the corresponding item in the expanded list, taking headers into account.
     *
     * @param section The section index
     * @param row     The row index
     * @return The position of the item in the list
     */
    public int rowPositionOf(int section, int row) {
        // Adds one for the header to the header position, with no bounds check; with row counts
        // [2, 3], section 1 row 2 gives 3 + 2 + 1 = 6. An invalid section makes the result just
        // row, since NO_POSITION is -1, and the result is an expanded-list position even when
        // collapsed.
        return sectionHeaderPosition(section) + row + 1;
    }

    /**
     * Convert a row index counted across all sections to the position in the list, which includes the headers.
     *
     * @param rowIndex The index of a row counted across all sections, not counting headers.
     * @return The position in the list, or -1 if the index is out of bounds
     */
    public final int rowIndexToFlatPosition(int rowIndex) {
        // Walks the running row total; with row counts [2, 3] and row index 3, the total reaches 2
        // then 5, 3 < 5 stops at section 1 and returns 3 + 1 + 1 = 5, adding one header per
        // section up to this one. Without sections the index is returned as is, matching the
        // orphan layout.
        int currentStart = 0;
        int sectionCount = this.getSectionCount();
        if (sectionCount == 0) {
            return rowIndex;
        }
        for (int section = 0; section < sectionCount; section++) {
            currentStart += getRowCount(section);
            if (rowIndex < currentStart) {
                return (rowIndex + 1) + section;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Verify the row index is valid, return the current position in the list.
     *
     * @param section The section index
     * @param row     The row index
     * @return The position of the item in the list, or -1 if it is out of bounds
     */
    public int checkedRowPositionOf(int section, int row) {
        // Rows outside their section's count give NO_POSITION instead of a position that would
        // land in another section.
        if (isValidRowPosition(section, row)) {
            return rowPositionOf(section, row);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Convert a position in the list to the row index within its section.
     *
     * @param position The position in the list to be converted
     * @return The row index within the section, or -1 if the position is not a valid row
     */
    public int flatToRowIndex(int position) {
        // Reverses rowIndexToFlatPosition by removing one header per section up to this one;
        // position 5 with row counts [2, 3] is in section 1 and gives 5 - 1 - 1 = 3, the row
        // counted across sections. Position 0, a header, gives -1 and so NO_POSITION; without
        // sections the position is returned as is.
        int sectionCount = getSectionCount();
        if (sectionCount == 0) {
            return position;
        }
        // Find which section this position is a part of
        int section = getHeaderPosition(position);
        // Now find the start of that section and we'll get the rowIndex
        int rowIndex = position - section - 1;
        if (!isValidSection(section) || rowIndex < 0 || flatItems.get(position).isSectionHeader()) {
            return RecyclerView.NO_POSITION;
        }
        return rowIndex;
    }

    /**
     * If the item is currently pointing to a valid position, notify that it has changed.
     *
     * @param section the index of the item's section
     * @param row     the index of the row within the section
     */
    public final void notifyRowChangedIfVisible(int section, int row) {
        // The computed position must also fall inside the current flat list, so a change past its
        // end, as can happen while collapsed, sends no notification.
        int position = checkedRowPositionOf(section, row);
        if (isValidFlatPosition(position)) {
            notifyItemChanged(position);
        }
    }

    /**
     * Notifies that item at section and row changed.
     *
     * @param section the index of the item's section
     * @param row     the index of the row to use notifyItemChange on
     */
    public void notifyRowChanged(int section, int row) {
        // Unchecked; the caller must pass a valid section and row, since the position goes
        // straight to notifyItemChanged.
        notifyItemChanged(rowPositionOf(section, row));
    }

    /**
     * Notifies that item at section and row has been removed.
     *
     * @param section the index of the item's section
     * @param row     the index of the row to use notifyItemRemoved on
     */
    public void notifyRowRemoved(int section, int row) {
        // The subclass must have removed the row from its data first, because the resulting
        // rebuild reads getRowCount to lay out the new positions.
        notifyItemRemoved(rowPositionOf(section, row));
    }

    /**
     * Notifies the rows removed or inserted by a change of the collapsed state, then rebuilds the flat items.
     */
    protected void notifyCollapseChanged() {
        // Collapsing with row counts [2, 3]: section 0 loses 2 rows at position 1, leaving H1 at
        // position 1 so its 3 rows start at position 2, hence position grows by one per section.
        // Expanding walks sections last to first so each header still sits at position section:
        // section 1's rows go in at 2, then section 0's at 1. Each notify rebuilds flatItems
        // through the constructor's observer, which already sees the new flag.
        if (collapsed) {
            // Remove the rows after each header.
            int position = 1;
            for (int section = 0; section < this.getSectionCount(); section++) {
                notifyItemRangeRemoved(position, getRowCount(section));
                notifyItemRangeChanged(0, this.getItemCount());
                position++;
            }
        } else {
            // Insert the rows of each section again, last section first
            for (int section = this.getSectionCount() - 1; section >= 0; section--) {
                // +1 to account for the header
                notifyItemRangeInserted(section + 1, getRowCount(section));
            }
        }
        // Rebuilt once more and every item marked changed, so all bound holders refresh with their
        // new section and row.
        rebuildFlatItems();
        this.notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Smoothly scroll to an absolute position, adding the given offset to the scroll calculations.
     *
     * @param position The target position
     * @param offset   The pixel offset added to the calculated distance
     */
    public void smoothScrollToFlatPosition(int position, final int offset) {
        // Unlike createOffsetSmoothScroller, the offset is added in calculateDtToFit and no
        // section offset is applied; invalid positions are ignored.
        if (isValidFlatPosition(position)) {
            final LayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Modify the calculations to translate/offset by the captured value.
            SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + offset;
                }

                @Override
                protected int getVerticalSnapPreference() {
                    // Align the target with the top of the list.
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(position);
            lm.startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public int getItemCount() {
        return flatItems.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Normal item position; -90909 is the view type of the section headers
        if (position < flatItems.size()) {
            FlatItem pos = flatItems.get(position);
            return pos.isSectionHeader() ? -90909 : this.getRowViewType(pos.section, pos.row);
        }
        // Orphan view (last position)
        return this.getRowViewType(RecyclerView.NO_POSITION, RecyclerView.NO_POSITION);
    }

    /**
     * Scroll to the given row index in the given section. This scrolls to the section instead if the
     * list is collapsed.
     *
     * @param section   index of the section to find
     * @param row       index of the row to find in the section. If the list is collapsed, this is not needed.
     * @param animated  if the scroll of the RecyclerView is animated or immediate.
     */
    public void scrollToRow(int section, int row, boolean animated) {
        // When collapsed the row is ignored and the section's header is the target; otherwise the
        // section's pixel offset from getScrollOffsetForSection is applied.
        if (isCollapsed()) {
            scrollToSection(section, animated /* smooth */);
        } else {
            if (isValidRowPosition(section, row)) {
                int flatPosition = rowPositionOf(section, row);
                scrollToFlatPosition(flatPosition, animated /* smooth */, true /* Apply offset */);
            }
        }
    }

    /**
     * Scroll to the start of the section, including its header position.
     *
     * @param section The target section
     * @param animated If the scroll of the RecyclerView is animated or immediate.
     */
    public void scrollToSection(int section, boolean animated) {
        if (isValidSection(section)) {
            // Collapsed lists hold only headers, so the section index is itself the position; no
            // section offset is applied here.
            int sectionHeader = isCollapsed() ? section : sectionHeaderPosition(section);
            scrollToFlatPosition(sectionHeader, animated /* smooth */, false /* Apply offset */);
        }
    }

    /**
     * Scroll with an added offset to the given destination section, either smooth or immediate.
     *
     * @param section The index of the section you want to scroll to
     * @param offset  A number of positions added to the position of the section.
     * @param smoothScroller The scroller to use, or null to scroll immediately.
     */
    public void scrollToSectionOffset(int section, int offset, SmoothScroller smoothScroller) {
        // The offset counts list positions, not pixels, and target + offset is passed on as is; a
        // null scroller means an immediate jump with the target at the list's start.
        if (section == RecyclerView.NO_POSITION || section >= this.getSectionCount()) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int target = isCollapsed() ? section : sectionHeaderPosition(section);
        // If we want to smooth scroll the listview, validate and start
        if (smoothScroller != null) {
            smoothScroller.setTargetPosition(target + offset);
            llm.startSmoothScroll(smoothScroller);
        } else {
            // Direct scroll to immediate position
            llm.scrollToPositionWithOffset(target + offset, 0);
        }
    }

    /**
     * Smoothly scroll to a row within the section with a pixel offset. Does nothing while the list is collapsed.
     *
     * @param sectionIndex The section index containing this row
     * @param rowIndex  The index of the row in the section you want to scroll to
     * @param offset    The pixel offset added to the scroll calculations.
     */
    public void scrollToRowWithOffset(int sectionIndex, int rowIndex, int offset) {
        // Stops on NO_POSITION or indexes past the counts; while collapsed nothing scrolls, since
        // rows are not in the list.
        if (sectionIndex == RecyclerView.NO_POSITION || sectionIndex >= this.getSectionCount() || rowIndex == RecyclerView.NO_POSITION || rowIndex >= getRowCount(sectionIndex)) {
            return;
        }
        if (!isCollapsed()) {
            smoothScrollToFlatPosition(rowPositionOf(sectionIndex, rowIndex), offset);
        }
    }

    /**
     * Update the sticky headers adapter to use the provided collapsed boolean, restructure the list and scroll to
     * the given section.
     *
     * @param collapse     The new state of the sections's layout, false to have all sections open.
     * @param openSection The section to scroll to, or RecyclerView.NO_POSITION to ignore.
     */
    public void setCollapsed(boolean collapse, int openSection) {
        // The flag is set before notifying so the rebuilds triggered by the notifications use the
        // new state; an openSection of NO_POSITION fails scrollToSection's check and causes no
        // scroll.
        if (collapsed != collapse) {
            collapsed = collapse;
            this.notifyCollapseChanged();
        }
        scrollToSection(openSection, false /* Smooth */);
    }

    @Override
    public HeaderViewHolder createHeader(ViewGroup parent) {
        // default implementation, allow creation of non-abstract headers
        return onCreateHeaderViewHolder(parent);
    }

    /**
     * Set the attached RecyclerView, which also sets up the initial Section data.
     *
     * @param recyclerView the RecyclerView that has been attached
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stores the list for the scroll helpers and builds flatItems for the first time, so
        // getItemCount reflects the subclass data from attachment on.
        this.recyclerView = recyclerView;
        rebuildFlatItems();
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        // Normal item position
        if (isValidFlatPosition(position)) {
            FlatItem pos = flatItems.get(position);
            if (holder.getItemViewType() == -90909) {
                this.onBindHeaderViewHolder((HeaderViewHolder) holder, pos.section);
            } else if (!collapsed) {
                this.onBindRowViewHolder((RowViewHolder) holder, pos.section, pos.row);
            }
            // Orphan view (last position)
        } else {
            // Positions past the list end are bound as rows with section and row NO_POSITION.
            this.onBindRowViewHolder((RowViewHolder) holder, RecyclerView.NO_POSITION, RecyclerView.NO_POSITION);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -90909 is the view type of the section headers
        if (viewType == -90909) {
            // Header holders come from the same factory used for the floating header, so one
            // layout serves both.
            return onCreateHeaderViewHolder(parent);
        }
        return onCreateRowViewHolder(parent, viewType);
    }

    /**
     * Get the number of contents to draw in this section
     *
     * @param section The index of the section
     * @return The Row count for this section
     */
    public abstract int getRowCount(int section);

    /**
     * @return the number of sections the adapter is currently tracking
     */
    public abstract int getSectionCount();

    /**
     * @return true if the rows of the first section are shown without headers when there are no sections.
     */
    public boolean hasOrphanRows() {
        // Read only when getSectionCount returns 0; then the rows of section 0 are listed without
        // a header.
        return false;
    }
    @Override
    public boolean hasHeaders() {
        // False while collapsed, so a sticky layout hides its floating header when every item is
        // already a header.
        return !collapsed && getSectionCount() > 0;
    }

    @Override
    public int getHeaderPosition(int position) {
        // Returns the section, not a position: orphan rows give 0 and positions outside the list
        // give NO_POSITION.
        if (isValidFlatPosition(position)) {
            return flatItems.get(position).section;
        }
        return RecyclerView.NO_POSITION;
    }


    /**
     * @param hvh The header view holder to load the item into.
     * @param sectionIndex The index of the section to be represented visually.
     */
    public abstract void onBindHeaderViewHolder(HeaderViewHolder hvh, int sectionIndex);

    /**
     * Called when the RowViewHolder will render the row item.
     * @param rvh         The ViewHolder which should be updated to represent the contents of the item
     * @param sectionIndex The section index, a section called from the data set.
     * @param rowIndex    The row index, a row in the data at this section.
     */
    public abstract void onBindRowViewHolder(RowViewHolder rvh, int sectionIndex, int rowIndex);

    /**
     * @param section The section to setup the offset for
     * @return The offset in pixels for the section's contribution to the scroll position. Default is zero.
     */
    protected int getScrollOffsetForSection(int section) {
        // Used only when scrollToRow targets an expanded row; scrollToSection and the offset
        // variants skip it.
        return 0;
    }

    /**
     * Return the view type for the item at the section and row given.
     *
     * @param section The requested section to identify
     * @param row  The requested row in the section to identify
     * @return A view type to pass to onCreateViewHolder
     */
    public abstract int getRowViewType(int section, int row);


    /**
     * Called when a new header item is needed, for the section headers in the list as well as for the sticky
     * header.
     *
     * @param parent The ViewGroup that is parent of the item.
     * @return The new ViewHolder that holds the HeaderItem for this postion.
     */
    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Called when RecyclerView needs a new row item.
     *
     * @param parent The ViewGroup that is parent of the item.
     * @param viewType The view type returned by getRowViewType
     * @return The new ViewHolder that holds the RowItem for this postion.
     */
    public abstract RowViewHolder onCreateRowViewHolder(ViewGroup parent, int viewType);

}
