/*
 * Checks the position arithmetic of SectionedAdapter with a subclass whose section sizes can be
 * swapped: each section takes one title row followed by its items, title rows are not enabled, and
 * the count is worked out again after a data change.
 */
package com.brivitra.clinical.controls.sectioned;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    private static final class Adapter extends SectionedAdapter {
        /**
         * Not final, so the test can replace the sizes and then call notifyDataSetChanged.
         */
        int[] sizes;

        Adapter(int... sizes) {
            this.sizes = sizes;
        }

        @Override
        public int getItemCountInSection(int section) { return sizes[section]; }

        @Override
        public int getSectionCount() { return sizes.length; }

        @Override
        public String getSectionTitle(int section) { return "S" + section; }

        @Override
        public View getItemView(int section, int itemPositionInSection, int itemPositionInList, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText(section + "." + itemPositionInSection);
            return view;
        }
    }

    @Test
    public void eachSectionTakesATitleRowThenItsItemsAndTitlesCannotBePicked() {
        Adapter adapter = new Adapter(2, 0, 3);
        // Sizes 2, 0 and 3 give three title rows plus five items, 8 rows; the empty section still
        // gets its title.
        assertEquals(8, adapter.getCount());
        int[] sections = new int[8];
        int[] offsets = new int[8];
        for (int position = 0; position < 8; position++) {
            sections[position] = adapter.getSectionForPosition(position);
            offsets[position] = adapter.getPositionInSection(position);
        }
        assertArrayEquals(new int[]{0, 0, 0, 1, 2, 2, 2, 2}, sections);
        // Title rows, at positions 0, 3 and 4, map to offset -1; item rows count from 0 within
        // their section.
        assertArrayEquals(new int[]{-1, 0, 1, -1, -1, 0, 1, 2}, offsets);
        assertFalse(adapter.isEnabled(3));
        // Position 3 is the empty section's title and cannot be picked; position 7 is the last
        // item of section 2.
        assertTrue(adapter.isEnabled(7));

        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals("S1", ((TextView) adapter.getView(3, null, parent)).getText().toString());
        // A title row shows its section title, while an item row comes from getItemView, here
        // section 2 item 2.
        assertEquals("2.2", ((TextView) adapter.getView(7, null, parent)).getText().toString());
        // Position 8 is one past the last row, and the lookup rejects it.
        assertThrows(IllegalArgumentException.class, () -> adapter.getPositionInSection(8));

        adapter.sizes = new int[]{1};
        adapter.notifyDataSetChanged();
        // One section of one item gives one title row plus one item.
        assertEquals(2, adapter.getCount());
    }
}
