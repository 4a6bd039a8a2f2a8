package com.brivitra.haiku.android.infrastructure.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentContainerTest {
    /**
     * Has no members, so only the type matters: the dialog's type argument names it and
     * HostActivity implements it.
     */
    public interface Listener {
    }

    public static class HostActivity extends FragmentActivity implements Listener {
    }

    public static class Screen extends BaseFragment<Object, Object> {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setText(getSecureArguments().getString("text"));
            setContentView(text);
            // setContentView is called before super.onCreateView builds the view that is returned,
            // and showContent only runs after that view exists.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            showContent();
            return view;
        }
    }

    public static class ListeningDialog extends BaseDialogFragment<Listener> {
    }

    private static Bundle text(String value) {
        Bundle args = new Bundle();
        args.putString("text", value);
        return args;
    }

    @Test
    public void containerShowsScreensAndBackReturnsToTheRoot() {
        FragmentActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentContainer<Object, Object> container = new FragmentContainer<>();
        // commitNow attaches the container synchronously, so its child fragment manager can be
        // used by the very next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container).commitNow();

        // The first screen is shown with the last flag true and no arguments, and the second with
        // the flag false. Afterwards the child back stack holds exactly one entry.
        Screen first = container.showFragment(Screen.class, null, "first", true);
        // Runs the pending fragment transaction before the next screen is shown.
        ShadowLooper.idleMainLooper();
        container.showFragment(Screen.class, text("second"), "second", false);
        ShadowLooper.idleMainLooper();
        assertTrue(container.containsFragment(Screen.class));
        assertEquals(1, container.getChildFragmentManager().getBackStackEntryCount());

        // The first back press pops the single entry and reports that it was handled, leaving the
        // first screen shown. The second press finds nothing to pop and returns false.
        assertTrue(container.onBackPressed());
        ShadowLooper.idleMainLooper();
        assertSame(first, container.getShownFragment());
        assertFalse(container.onBackPressed());
    }

    @Test
    public void dialogFindsItsListenerThroughTheServiceLocator() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListeningDialog dialog = new ListeningDialog();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        // The listener is resolved from the fragment's environment, so the host comes back as the
        // activity itself.
        assertSame(activity, dialog.getFragmentHost());
    }
}
