/*
 * Checks what the debug utility screen shows when the app offers no utilities. A bare host
 * activity gets the fragment added synchronously, and the test then reads the empty-state text and
 * the list's visibility.
 */
package com.brivitra.debugutility;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug utility screen lists the utilities offered in this app; the code offers none, so it says so. */
@RunWith(RobolectricTestRunner.class)
public class DebugUtilityFragmentTest {
    /**
     * Host activity implementing OnUtilityTappedListener with an empty callback, since the test
     * never taps a utility.
     */
    public static class Host extends FragmentActivity implements OnUtilityTappedListener {
        @Override
        public void onUtilityTapped(UtilityFeature feature) {
        }
    }

    @Test
    public void withNoUtilityForTheAppTheScreenSaysSo() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DebugUtilityFragment fragment = new DebugUtilityFragment();
        // commitNow adds the fragment synchronously, so getView is already non-null when the
        // checks run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView empty = fragment.getView().findViewById(R.id.debug_utility_empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No available debug options at this time. Stay tuned for future updates!", empty.getText().toString());
        // The list itself is hidden, so only the empty text is visible.
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
    }
}
