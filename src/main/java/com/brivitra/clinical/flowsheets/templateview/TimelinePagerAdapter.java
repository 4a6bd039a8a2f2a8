/*
 * Supplies one ColumnFragment per timeline entry to a pager, reading entries from a
 * TimelinePanelView and column keys from the session. Fragments created by the superclass are
 * recorded by position in instantiateItem and dropped in destroyItem, so the map holds only the
 * pages currently instantiated. pauseAll and resumeAll pass on to every recorded fragment.
 */
package com.brivitra.clinical.flowsheets.templateview;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivitra.clinical.controls.timeline.TimelinePanelView;
import com.brivitra.clinical.flowsheets.ColumnFragment;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;

import java.util.Collection;
import java.util.HashMap;

public class TimelinePagerAdapter extends FragmentStatePagerAdapter {

    private HashMap<Integer, ColumnFragment> fragmentsByPosition;
    private final TimelinePanelView timelinePanel;
    private final FlowsheetsSession session;

    public TimelinePagerAdapter(FragmentManager fm, TimelinePanelView timelinePanel, FlowsheetsSession session) {
        super(fm);

        this.timelinePanel = timelinePanel;
        this.session = session;
        fragmentsByPosition = new HashMap<>();
    }

    public ColumnFragment getFragmentAt(int position) {
        return fragmentsByPosition.get(position);
    }

    public Collection<ColumnFragment> getAllFragments() {
        // A live view of the map's values, so it changes as pages are instantiated and destroyed.
        return fragmentsByPosition.values();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentsByPosition.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports POSITION_NONE, so no page is reported as keeping its position when
        // the data changes.
        return POSITION_NONE;
    }

    @Override
    public ColumnFragment getItem(int position) {
        // Panel items must be TimelineItems or the cast throws; the fragment gets the session
        // column's key and the entry's date.
        TimelineItem item = (TimelineItem)timelinePanel.getItems().get(position);
        return ColumnFragment.newInstance(session.getColumn(
                item.getColumnKey()).columnKey, item.getDate());
    }

    @Override
    public ColumnFragment instantiateItem(ViewGroup container, int position) {
        ColumnFragment fragment = (ColumnFragment) super.instantiateItem(container, position);
        fragmentsByPosition.put(position, fragment);

        return fragment;
    }

    public void pauseAll() {
        for (ColumnFragment fragment : getAllFragments()) {
            fragment.notifyAdapterChanged();
        }
    }

    @Override
    public int getCount() {
        // With no panel there are zero pages.
        return timelinePanel == null ? 0 : timelinePanel.getItems().size();
    }

    public void resumeAll() {
        for (ColumnFragment fragment : getAllFragments()) {
            fragment.refreshIfVisible();
        }
    }
}
