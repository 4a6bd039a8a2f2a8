/*
 * Flattens sections into one ListView-style list in which each section takes one title row
 * followed by its items. Subclasses report the section count and sizes and build the item views.
 * ensureLayout turns these into a table of position ranges, which is kept until
 * notifyDataSetChanged marks it dirty. Every lookup calls ensureLayout first, so the table and
 * itemCount are rebuilt lazily on the next access after a change. A title row gets a TextView from
 * getTitleView when getSectionTitle is non-null, and otherwise a view from getSectionView.
 */
package com.brivitra.clinical.controls.sectioned;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitra.clinical.controls.IdResources;
import com.brivitra.clinical.controls.StyleIds;

import java.util.HashMap;
import java.util.Map;

/**
 * BaseAdapter that supports sections, where each section may contain its own items, or may simply
 * be a section title.
 */
public abstract class SectionedAdapter extends BaseAdapter {
    private static class Section {
        /** Position of the first item in the section; the title sits just before it */
        public final int start;

        /** First item position after this section */
        public final int end;

        public Section(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int length() {
            return end - start;
        }
    }

    /**
     * This is the sentinel getPositionInSection returns for a title row; callers compare against
     * it to tell titles from items.
     */
    public static int sectionType = -1;
    
    private int sectionCount;
    private Map<Integer, Section> sectionTable;
    private int itemCount;
    /**
     * Starts true so that the first lookup builds the table.
     */
    private boolean dirty;

   public SectionedAdapter() {
        this.sectionTable = new HashMap<>();
        this.sectionCount = -1;
        this.itemCount = -1;
        this.dirty = true;
    }

    /**
     * Example with section sizes 2, 0 and 3: section 0 covers 1 to 3, section 1 covers 4 to 4
     * (empty), and section 2 covers 5 to 8. itemCount is 8, and the titles sit at positions 0, 3
     * and 4.
     */
    private void ensureLayout() {
        if (this.dirty) {
            this.dirty = false;
            this.sectionCount = this.getSectionCount();
            this.sectionTable = new HashMap<>();
            this.itemCount = 0;
            int pos = 0;
            for (int i = 0; i < this.sectionCount; i++) {
                int sectionSize = this.getItemCountInSection(i);
                pos++;      // move past title item
                Section s = new Section(pos, pos + sectionSize);
                this.sectionTable.put(i, s);

                this.itemCount += sectionSize + 1;  // add title
                pos += s.length();
            }
        }
    }

    /**
     * Callers run ensureLayout first, so itemCount is current when this check runs.
     */
    private void checkPosition(int position) {
        if (position < 0 || position >= this.itemCount) {
            throw new IllegalArgumentException("Position (" + position + ") is out of bounds.");
        }
    }

    private void markDirty() {
        this.dirty = true;
    }

    /**
     * Returns the position within the current section, where -1 means this is the title
     * position and positions of zero or greater reflect the offset from the beginning of the
     * section.
     */
    public final int getPositionInSection(int position) {
        this.ensureLayout();
        this.checkPosition(position);

        // The ranges never overlap, so HashMap iteration order does not matter. Title rows fall in
        // no [start, end) range and reach the sentinel.
        for (int i : this.sectionTable.keySet()) {
            Section current = this.sectionTable.get(i);
            if (position >= current.start && position < current.end) {
                return position - current.start;
            }
        }

        return SectionedAdapter.sectionType;
    }

    /**
     * Returns the section number for the passed in global view
     * position.
     */
    public final int getSectionForPosition(int position) {
        this.ensureLayout();
        this.checkPosition(position);

        // Widening each range down to start - 1 takes in the title row. This also makes an empty
        // section's title resolve to that section, such as position 3 for a section at (4, 4).
        for (int i : this.sectionTable.keySet()) {
            Section current = this.sectionTable.get(i);
            if (position >= (current.start - 1) && position < current.end) {
                // Greater than or equal to the header position (start - 1) and less than end
                return i;
            }
        }

        // Should never happen; all sections should be accounted for
        throw new IllegalStateException("Invalid item position in table (" + position + ") - did the dataset change during layout?");
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so title rows can be made
        // non-selectable.
        return false;
    }

    /**
     * The following methods must be overridden by sub-classes in order to
     * return the data to be used in the list
     */
    public abstract int getItemCountInSection(int section);
    public abstract int getSectionCount();
    public abstract View getItemView(int section, int itemPositionInSection, int itemPositionInList, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        this.ensureLayout();
        return this.itemCount;
    }

    @Override
    public Object getItem(int position) {
        this.ensureLayout();
        return null;
    }

    /**
     * This must return the title for the section, or null if there is
     * no section title
     */
    public String getSectionTitle(int section) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        this.ensureLayout();
        int section = this.getPositionInSection(position);
        // Only two values come back, 1 for title rows and 2 for items, so these ids do not
        // identify individual rows.
        return (section == SectionedAdapter.sectionType ? 1 : 2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.ensureLayout();

        int section = this.getSectionForPosition(position);
        int itempos = this.getPositionInSection(position);

        if (itempos == SectionedAdapter.sectionType) {
            // Section title position
            String title = this.getSectionTitle(section);
            if (title != null) {
                return this.getTitleView(title, convertView, parent);
            } else {
                // The default getSectionView throws, so a subclass that returns a null title must
                // override it.
                return this.getSectionView(section, convertView, parent);
            }
        }

        // Item position
        return this.getItemView(section, itempos, position, convertView, parent);
    }

    public View getSectionView(int section, View convertView, ViewGroup parent) {
        throw new IllegalStateException("No title was provided for section " + section + ", but no view was provided either");
    }

    @Override
    public boolean isEnabled(int position) {
        this.ensureLayout();

        int itempos = this.getPositionInSection(position);
        if (itempos != SectionedAdapter.sectionType) {
            return true;
        }

        int section = this.getSectionForPosition(position);
        String title = this.getSectionTitle(section);
        // Text titles are disabled, while a title row built by getSectionView counts as enabled.
        return title == null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        this.ensureLayout();
        if (this.getPositionInSection(position) == SectionedAdapter.sectionType
                && this.getSectionTitle(this.getSectionForPosition(position)) != null) {
            return 0;
        }
        return 1;
    }

    protected View getTitleView(String title, View recycle, ViewGroup parent) {
        final TextView tv;
        // Only a newly made TextView gets layout params, style, padding, and the disabled,
        // non-focusable, non-clickable state. A recycled TextView only gets new text.
        if (recycle instanceof TextView) {
            tv = (TextView) recycle;
        } else {
            tv = new TextView(parent.getContext());
            int padding = (int) parent.getResources().getDimension(IdResources.titlePadding);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            
            tv.setLayoutParams(params);

            tv.setTextAppearance(parent.getContext(), StyleIds.buttonStyle);

            tv.setPadding(padding, padding, padding, padding);
            tv.setMaxLines(2);
            tv.setGravity(Gravity.LEFT);
            tv.setEnabled(false);
            tv.setFocusable(false);
            tv.setFocusableInTouchMode(false);
            tv.setClickable(false);
        }
        tv.setText(title);
        return tv;
    }

    @Override
    public void notifyDataSetChanged() {
        // Marking dirty before notifying lets observers that call getCount during the notification
        // see the rebuilt layout.
        this.markDirty();
        super.notifyDataSetChanged();
    }
}
