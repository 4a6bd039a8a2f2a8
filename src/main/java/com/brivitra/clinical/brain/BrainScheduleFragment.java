/*
 * Turns the base schedule screen into a PRN-only timeline. Cell view models come from
 * TimelineUtilsKt.toPrnViewModels with the host's schedule options; the time menu item and brain
 * bar are hidden, the schedule header is shown, and the list gets a left side margin. While
 * started, it turns off side navigation on a RoverPatientActivity host and turns it back on when
 * stopped. A view cache is cleared when the view is destroyed.
 */
package com.brivitra.clinical.brain;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.clinical.brain.model.BrainSchedule;
import com.brivitra.clinical.brain.view.BrainBarView;
import com.brivitra.clinical.brain.viewmodel.CellViewModel;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyItemLayout;

import java.util.HashMap;
import java.util.List;

public final class BrainScheduleFragment extends BrainBaseScheduleFragment {
    private HashMap viewCache;

    @Override
    protected List<CellViewModel> buildCellViewModels(BrainSchedule patientSchedule, boolean disableGroupQueuing) {
        Context context = this.getContext();
        // Without a context, this throws NullPointerException rather than returning an empty list.
        if (context == null) {
            throw new NullPointerException();
        }

        return TimelineUtilsKt.toPrnViewModels(patientSchedule, context, this.getFragmentHost().getWorkflowRouteContext(), disableGroupQueuing);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem timeMenuItem = menu.findItem(BrainIds.menu_time);
        // The item may be missing from the inflated menu, so it is hidden only when found.
        if (timeMenuItem != null) {
            timeMenuItem.setVisible(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The header is shown and the brain bar is removed from the layout.
            view.findViewById(BrainIds.schedule_header).setVisibility(View.VISIBLE);
            ((BrainBarView) view.findViewById(BrainIds.brain_bar)).setVisibility(View.GONE);
            StickyItemLayout mItemLayout = (StickyItemLayout) view.findViewById(BrainIds.sticky_item_layout);
            if (mItemLayout != null) {
                Context context = view.getContext();
                int parentSideMargin = context.getResources().getDimensionPixelSize(BrainDimensionIds.parent_side_margin);
                ViewGroup recyclerView = mItemLayout.getRecyclerView();
                if (recyclerView != null) {
                    // Only the left padding is set; top, right and bottom are forced to 0.
                    recyclerView.setPadding(parentSideMargin, 0, 0, 0);
                }
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = this.getActivity();
        RoverPatientActivity roverActivity;
        // Any other host activity is left alone. onStop undoes this using the same check.
        if (activity instanceof RoverPatientActivity) {
            roverActivity = (RoverPatientActivity) activity;
        } else {
            roverActivity = null;
        }

        RoverPatientActivity hostActivity = roverActivity;
        if (roverActivity != null) {
            hostActivity.setSideNavigationEnabled(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = this.getActivity();
        RoverPatientActivity roverActivity;
        if (activity instanceof RoverPatientActivity) {
            roverActivity = (RoverPatientActivity) activity;
        } else {
            roverActivity = null;
        }

        RoverPatientActivity hostActivity = roverActivity;
        if (roverActivity != null) {
            // Restores the side navigation turned off in onStart, so it stays off only while this
            // fragment is started.
            hostActivity.setSideNavigationEnabled(true);
        }

    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
