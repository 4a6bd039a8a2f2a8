/*
 * Sticky headers: the first row of each title group gets room for its header, and the header
 * marks follow rows inserted into and removed from the list, the marks stored by row too.
 */
package com.brivitra.clinical.controls.stickyheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickyHeaderDecorationTest {
    /**
     * Used as both minimum and maximum height of the header view, so a row that needs a header
     * gets exactly this much room above it.
     */
    private static final int HEADER_HEIGHT = 30;

    private static final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {
        /**
         * Kept in step with ids: each change edits both lists at the same index before notifying.
         */
        final List<String> titles = new ArrayList<>(Arrays.asList("Morning", "Morning", "Noon", "Night"));
        final List<Long> ids = new ArrayList<>(Arrays.asList(1L, 2L, 3L, 4L));

        Rows() {
            // Stable ids let the test find a row's holder by id after rows are inserted or
            // removed.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return ids.get(position);
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Rows are 50 high, so even five rows with headers fit in the 1000-high layout and
            // every row becomes a child.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(titles.get(position));
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
            TextView header = new TextView(parent.getContext());
            header.setMinHeight(HEADER_HEIGHT);
            header.setMaxHeight(HEADER_HEIGHT);
            return new RecyclerView.ViewHolder(header) { };
        }

        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((TextView) viewHolder.itemView).setText(getHeaderTitle(position));
        }

        @Override
        public String getHeaderTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Returns the top decoration height of each laid-out child in order, which is the room the
     * decoration gave that row for a header.
     */
    private static int[] headerRoom(RecyclerView list) {
        // Drains queued main-thread work, then lays the list out again so the heights reflect the
        // latest adapter change.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(400, 1000);
        list.layout(0, 0, 400, 1000);
        int[] room = new int[list.getChildCount()];
        for (int i = 0; i < room.length; i++) {
            room[i] = list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i));
        }
        return room;
    }

    @Test
    public void headersMarkTheFirstRowOfEachGroupAndFollowChanges() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Rows rows = new Rows();
        list.setAdapter(rows);
        HeaderCacheObserver cache = new HeaderCacheObserver(list, rows);
        list.addItemDecoration(new StickyHeaderDecoration(cache, rows));
        activity.setContentView(list);

        // Morning, Morning, Noon, Night: a row gets room when it is first or its title differs
        // from the row above.
        assertEquals("[30, 0, 30, 30]", Arrays.toString(headerRoom(list)));
        // Id 2 is the second Morning row, so no header mark is stored for it.
        assertFalse(cache.isHeaderCached(list.findViewHolderForItemId(2L)));

        // A third "Morning" row joins the morning group; the "Noon" header moves down with its row.
        rows.titles.add(2, "Morning");
        rows.ids.add(2, 5L);
        rows.notifyItemInserted(2);
        // Ends the insert animation so the next layout sees rows in their final places.
        list.getItemAnimator().endAnimations();
        // Morning, Morning, Morning, Noon, Night: the new row at index 2 joins the group, so only
        // the first Morning row, Noon and Night keep room.
        assertEquals("[30, 0, 0, 30, 30]", Arrays.toString(headerRoom(list)));

        // Removing the first row makes the next "Morning" row head the group.
        rows.titles.remove(0);
        rows.ids.remove(0);
        rows.notifyItemRemoved(0);
        list.getItemAnimator().endAnimations();
        // Morning (id 2), Morning (id 5), Noon, Night: the first row is now id 2, and it takes the
        // room.
        assertEquals("[30, 0, 30, 30]", Arrays.toString(headerRoom(list)));
        // The stored mark of a row that now heads its group (read while the row is changed) follows.
        assertTrue(cache.isHeaderCached(list.findViewHolderForItemId(2L)));
    }
}
