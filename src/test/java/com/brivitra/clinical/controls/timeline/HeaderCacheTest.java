/*
 * Checks how HeaderCache groups timeline entries by calendar day: the first row, and each row
 * whose day differs from the row above, start a header, and any row in a group returns that
 * group's header view showing its date. The list is laid out first so view holders exist for the
 * positions the cache is asked about, and HeaderAdapter gets the same entries and formatter as the
 * rows.
 */
package com.brivitra.clinical.controls.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HeaderCacheTest {

    private static Date at(int day, int hour) {
        // Fields not set here, such as milliseconds, keep the current time's values, which does
        // not change the day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTime();
    }

    @Test
    public void aHeaderStartsTheListAndEachNewDayAndShowsItsDate() {
        DateFormatter formatter = new DateFormatter(Locale.US);
        List<TimelineEntry> items = Arrays.asList(new TimelineEntry(at(5, 8), formatter),
                new TimelineEntry(at(5, 20), formatter), new TimelineEntry(at(6, 1), formatter));
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() { return items.size(); }
        });
        activity.setContentView(recyclerView);
        // Exact 400 by 400 measure specs and a layout at that size give the three rows view
        // holders before the cache is queried.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 400);

        HeaderAdapter headerAdapter = new HeaderAdapter(items, formatter);
        HeaderCache cache = new HeaderCache(recyclerView, headerAdapter);
        assertTrue(cache.isHeaderStart(recyclerView.findViewHolderForAdapterPosition(0)));
        assertFalse(cache.isHeaderStart(recyclerView.findViewHolderForAdapterPosition(1)));
        assertTrue(cache.isHeaderStart(recyclerView.findViewHolderForAdapterPosition(2)));

        // Row 1 starts no header, yet it returns the header of its day group, whose text is the
        // formatter's Locale.US rendering of day 5.
        View header = cache.getHeaderView(recyclerView.findViewHolderForAdapterPosition(1));
        assertEquals("3/5", ((TextView) header.findViewById(com.brivitra.clinical.controls.ResourceIds.header_text)).getText().toString());
    }
}
