/*
 * The tray control: its toggle button opens and closes the tray as the state listener allows,
 * collapsed children go transparent unless pulled out of the tray, and the toggle button stays
 * first in tray order; a child dragged out of the tray is reported moved on each move and settled
 * where it is let go.
 */
package com.brivitra.clinical.controls.traylayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrayLayoutTest {

    /**
     * Gives each child a fixed 40 by 40 size with margin layout params, so the drag test can aim
     * 20 pixels into a child and hit its centre.
     */
    private static TextView child(Activity activity) {
        TextView view = new TextView(activity);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(40, 40));
        return view;
    }

    /**
     * A raw 400 passed to measure is a MeasureSpec with mode UNSPECIFIED and size 400. Idling the
     * main looper runs whatever layout posted, so alpha and position have settled before the
     * asserts read them.
     */
    private static void layout(TrayLayout tray) {
        tray.measure(400, 400);
        tray.layout(0, 0, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toggleOpensAndClosesAsTheListenerAllows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TrayLayout tray = new TrayLayout(activity, null);
        TextView first = child(activity);
        TextView pulled = child(activity);
        tray.addView(first);
        tray.addView(pulled);
        ToggleButtonBase toggle = new ToggleButtonBase.PlusToggleButton(activity);
        tray.setToggleButton(toggle);
        // Setting the toggle button after the children still puts it first in tray order.
        assertSame(toggle, tray.getOrderedChildren().getFirst());

        final List<String> heard = new ArrayList<>();
        // A one-element array lets the anonymous listener read a value the test changes later,
        // since captured locals must be effectively final.
        final boolean[] allowClose = {false};
        tray.setListener(new TrayStateListener() {
            @Override
            public boolean canOpenTray(TrayLayout from) {
                return true;
            }

            @Override
            public void onTrayOpened(TrayLayout from) {
                heard.add("opened");
            }

            @Override
            public boolean canCloseTray(TrayLayout from) {
                return allowClose[0];
            }

            @Override
            public void onTrayClosed(TrayLayout from) {
                heard.add("closed");
            }
        });
        layout(tray);
        // While the tray is collapsed, a child that was never pulled out is fully transparent.
        assertEquals(0f, first.getAlpha(), 0f);

        toggle.performClick();
        layout(tray);
        assertTrue(tray.isExpanded());
        assertEquals(1f, first.getAlpha(), 0f);
        assertEquals(Arrays.asList("opened"), heard);

        // Closing is refused until the listener allows it.
        toggle.performClick();
        // No layout pass is needed here, because a refused close leaves the tray's state
        // unchanged.
        assertTrue(tray.isExpanded());
        allowClose[0] = true;
        // Closing is allowed only now, and the child is first dragged to (200, 200) so that it
        // counts as pulled out when the tray closes.
        tray.dragChildTo(pulled, 200, 200, false);
        toggle.performClick();
        layout(tray);
        assertFalse(tray.isExpanded());
        assertEquals(Arrays.asList("opened", "closed"), heard);
        // After the close, the child left in the tray goes transparent again.
        assertEquals(0f, first.getAlpha(), 0f);
        // A child pulled out of the tray stays visible; released, it is hidden with the others.
        assertTrue(tray.isPositioned(pulled));
        assertEquals(1f, pulled.getAlpha(), 0f);
        // Releasing the child hands it back to the tray, and the next layout hides it like the
        // other collapsed children.
        tray.releaseChild(pulled, false);
        layout(tray);
        assertFalse(tray.isPositioned(pulled));
        assertEquals(0f, pulled.getAlpha(), 0f);
    }

    @Test
    public void aDraggedChildIsReportedMovedOnEachMoveAndSettledOnRelease() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TrayLayout tray = new TrayLayout(activity, null);
        TextView item = child(activity);
        tray.addView(item);
        tray.setToggleButton(new ToggleButtonBase.PlusToggleButton(activity));
        // The tray starts expanded, so the child is laid out where the touch can reach it.
        tray.setExpanded(true);
        final List<String> heard = new ArrayList<>();
        tray.setDragListener(new TrayLayoutListener() {
            @Override
            public boolean canSwipe(TrayLayout layout, View v) {
                return true;
            }

            @Override
            public void onItemSettled(TrayLayout from, View v, int left, int top) {
                heard.add("settled");
            }

            @Override
            public boolean canDrag(TrayLayout layout, View v) {
                return true;
            }

            @Override
            public void onItemMoved(TrayLayout from, View v, int left, int top) {
                heard.add("moved");
            }

            @Override
            public void onItemReleased(TrayLayout layout, View v) {
                heard.add("released");
            }
        });
        layout(tray);

        // The touch lands 20 pixels into the 40 by 40 child, at its centre.
        float x = item.getLeft() + 20, y = item.getTop() + 20;
        // The touch is one down, two moves and one up, and the event time is the loop index.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Traced: i=0 is down at (x, y), i=1 moves to (x+100, y+100), i=2 moves to (x+200,
            // y+100), and i=3 lifts at (x+200, y+100), the last move's point.
            tray.onTouchEvent(MotionEvent.obtain(0, i, actions[i], x + 100 * Math.min(i, 2), y + 100 * Math.min(i, 1), 0));
        }
        // Each of the two moves is reported. The up is reported as a settle, and the listener's
        // released callback is not among the events heard.
        assertEquals(Arrays.asList("moved", "moved", "settled"), heard);
        // Once let go, the child keeps its dragged position instead of returning to the tray.
        assertTrue(tray.isPositioned(item));
    }
}
