/*
 * Checks the docking helpers of DockableFragment: a panel added with addFragmentNow into a
 * container inside a parent fragment's view is then returned by findDockable for that parent, and
 * it can be hidden and shown again. Parent supplies a root view carrying the container id the
 * panel is added to, and Panel supplies a bare view.
 */
package com.brivitra.clinical.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DockableFragmentTest {

    public static class Parent extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            // The id given to addFragmentNow below must exist in the parent's view, so the root
            // itself carries it.
            root.setId(ResourceIds.camera_scan_button_container);
            return root;
        }
    }

    public static class Panel extends DockableFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void dockedPanelIsFoundUnderTheSharedTagAndHidesAndShows() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Parent parent = new Parent();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent).commitNow();
        // With no panel added yet, the lookup yields null.
        assertNull(DockableFragment.findDockable(parent));

        Panel panel = new Panel();
        DockableFragment.addFragmentNow(panel, parent, ResourceIds.camera_scan_button_container, false);
        assertSame(panel, DockableFragment.findDockable(parent));
        // The panel's view sits directly in the parent's root, which is the container with that
        // id.
        assertSame(parent.getView(), panel.getView().getParent());

        panel.setHiddenAnimated(true, false);
        // Idles the main looper so queued hide work has run before isHidden is read; the same is
        // done after showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isHidden());
        panel.setHidden(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isHidden());
    }
}
