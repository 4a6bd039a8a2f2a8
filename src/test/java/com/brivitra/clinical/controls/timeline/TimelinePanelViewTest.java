/*
 * The timeline panel: the previous and next buttons step through the entries, listeners may veto
 * a change and hear the chosen entry, the plus button asks to add, and a locked panel ignores its
 * buttons. Each day's date is drawn over the strip's top line, above (not over) the entry's time.
 */
package com.brivitra.clinical.controls.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimelinePanelViewTest {

    /**
     * Sends a down and then an up event at (1, 1), 10 ms apart, then idles the main looper so that
     * work posted by the view, such as the listener calls, has run before the test asserts.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsStepThroughEntriesAsListenersAllow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TimelinePanelView panel = new TimelinePanelView(activity, null);
        activity.setContentView(panel);
        DateFormatter formatter = new DateFormatter(Locale.US);
        // Three entries an hour apart, at 0, 3,600,000 and 7,200,000 ms, which sit at positions 0
        // to 2.
        List<TimelineEntry> entries = new ArrayList<>(Arrays.asList(new TimelineEntry(new Date(0), formatter),
                new TimelineEntry(new Date(3_600_000), formatter), new TimelineEntry(new Date(7_200_000), formatter)));
        // Each listener call is appended here in order, and the last assertion compares the whole
        // sequence, so an extra or a missing call fails the test.
        final List<String> heard = new ArrayList<>();
        // A one-element array lets the anonymous listener read a flag that the test flips; while
        // it is true, onSelectionChanging returns false and the change is refused.
        final boolean[] veto = {false};
        panel.addListener(new TimelineListener() {
            @Override
            public void onItemSelected(TimelineEntry entry) {
                heard.add("selected " + (entry == null ? "none" : entry.getDate().getTime()));
            }

            @Override
            public void onAddRequested() {
                heard.add("add");
            }

            @Override
            public boolean onSelectionChanging(int newPosition, int oldPosition) {
                return !veto[0];
            }

            @Override
            public void onItemsReplaced() {
                heard.add("replaced");
            }
        });
        // Setting the items is heard as "replaced", which comes first in the expected list.
        panel.setItems(entries, formatter);
        View previous = panel.findViewById(ResourceIds.previous_button);
        View next = panel.findViewById(ResourceIds.next_button);

        // With nothing selected the arrows do nothing.
        tap(next);
        assertEquals(-1, panel.getSelectedPosition());

        // This selection is heard as "selected 0". The three taps of next then move it 0 to 1 to
        // 2, and the third tap, made at the last entry, neither moves it nor adds to the heard
        // list.
        panel.setSelectedPosition(0);
        tap(next);
        tap(next);
        tap(next);
        assertEquals(2, panel.getSelectedPosition());
        assertSame(entries.get(2), panel.getSelectedItem());
        // With the veto on, previous leaves the position at 2 and nothing is heard.
        veto[0] = true;
        tap(previous);
        assertEquals(2, panel.getSelectedPosition());
        veto[0] = false;

        // The plus button is heard as "add"; once the panel is locked, previous and plus change
        // nothing and are not heard.
        tap(panel.findViewById(ResourceIds.plus_button));
        panel.setIsLocked(true);
        tap(previous);
        tap(panel.findViewById(ResourceIds.plus_button));
        assertEquals(2, panel.getSelectedPosition());
        assertEquals(Arrays.asList("replaced", "selected 0", "selected 3600000", "selected 7200000", "add"), heard);
    }

    @Test
    public void dateIsDrawnAboveTheTime() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TimelinePanelView panel = new TimelinePanelView(activity, null);
        activity.setContentView(panel);
        DateFormatter formatter = new DateFormatter(Locale.US);
        List<TimelineEntry> entries = Arrays.asList(new TimelineEntry(new Date(0), formatter));
        panel.setItems(entries, formatter);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = panel.findViewById(ResourceIds.timeline_recycler_view);
        View item = strip.getChildAt(0);
        View time = item.findViewById(ResourceIds.time_text);
        // HeaderDecoration draws the header laid out at the strip's top, as HeaderCache lays it out.
        View date = new HeaderCache(strip, new HeaderAdapter(entries, formatter)).getHeaderView(strip.getChildViewHolder(item)).findViewById(ResourceIds.header_text);
        assertTrue(date.getHeight() > 0 && date.getBottom() <= item.getTop() + time.getTop());
    }
}
