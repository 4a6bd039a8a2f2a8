/*
 * A RecyclerView adapter over sections in key order: each section is a header row followed by its
 * items. Subclasses make and bind the header and item holders; items are made per section, so a
 * section's kind can choose its item layout.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Every position lookup walks the shown sections of the live map, so each call costs time in
 * proportion to the number of sections.
 */
public abstract class SectionedRecyclerViewAdapter<S, I> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Headers use type 0, and items of the n-th shown section (counting from zero) use type n+1.
     * This lets each section create its own item holder.
     */
    private static final int HEADER_TYPE = 0;

    /**
     * Kept by reference, so later changes to the map change what the adapter reports.
     */
    private final SortedMap<S, ? extends List<? extends I>> sections;
    private final boolean showEmptySections;

    /**
     * @param showEmptySections whether a section without items still shows its header
     */
    protected SectionedRecyclerViewAdapter(SortedMap<S, ? extends List<? extends I>> sections, boolean showEmptySections) {
        this.sections = sections;
        this.showEmptySections = showEmptySections;
    }

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup group, S sectionId);

    protected abstract void bindHeader(RecyclerView.ViewHolder holder, S section);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, S sectionId, I item);

    /** The shown sections in order. */
    private List<S> shownSections() {
        List<S> shown = new ArrayList<>();
        for (Map.Entry<S, ? extends List<? extends I>> entry : sections.entrySet()) {
            // When empty sections are hidden, an empty section is left out entirely, header
            // included.
            if (showEmptySections || !entry.getValue().isEmpty()) {
                shown.add(entry.getKey());
            }
        }
        return shown;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (S section : shownSections()) {
            // One header row plus the section's items: sections of 2 and 0 items, with empty ones
            // shown, give 3 + 1 = 4 rows.
            count += 1 + sections.get(section).size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        List<S> shown = shownSections();
        for (int index = 0; index < shown.size(); index++) {
            int size = sections.get(shown.get(index)).size();
            // Offset 0 within the current section is its header. With section sizes [2, 3],
            // position 3 falls to 0 after subtracting 1 + 2, giving the second header, and
            // positions 4 to 6 give type 2.
            if (position == 0) {
                return HEADER_TYPE;
            }
            if (position <= size) {
                return index + 1;
            }
            position -= 1 + size;
        }
        // Reached only for a position at or past getItemCount().
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            return createHeaderViewHolder(parent);
        }
        // Turns the type back into a section by its index among the shown sections. This needs the
        // shown set to be unchanged since getItemViewType ran.
        return createItemViewHolder(parent, shownSections().get(viewType - 1));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (S section : shownSections()) {
            List<? extends I> items = sections.get(section);
            if (position == 0) {
                bindHeader(holder, section);
                return;
            }
            // Uses the same walk as getItemViewType, so the holder gets the matching header or
            // item. The index position - 1 skips the header row.
            if (position <= items.size()) {
                bindItem(holder, section, items.get(position - 1));
                return;
            }
            position -= 1 + items.size();
        }
    }
}
