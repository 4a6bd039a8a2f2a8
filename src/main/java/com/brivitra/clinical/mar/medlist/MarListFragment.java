/*
 * One tab of the MAR pager. It supplies the tab's empty-state strings and builds a
 * FeedingItemAdapter over the tab's current list. It passes itself as the adapter's owner, so
 * feeding-button clicks come back to forwardFilter, which passes the row IDs and time up to the
 * MarPagerFragment host.
 */
package com.brivitra.clinical.mar.medlist;

import android.widget.ListAdapter;

import com.brivitra.clinical.mar.MarStrings;

import java.util.ArrayList;
import java.util.Date;

public class MarListFragment extends MedListTabFragment
{

	/**
	 * Tab arguments are built from the position and stored with setSecureArguments, so the
	 * position has to be known at creation time.
	 */
	public static MarListFragment newInstance(int position)
	{
		MarListFragment fragment = new MarListFragment();
		fragment.setSecureArguments(createTabArgs(position));
		return fragment;
	}


	@Override
	protected int getDueEmptyTitleRes()
	{
		return MarStrings.due_empty_title;
	}

	@Override
	protected int getEmptySubtitleRes()
	{
		return MarStrings.empty_subtitle;
	}


	@Override
	protected ListAdapter createListAdapter()
	{
		// Passing this fragment as owner is what lets the adapter call forwardFilter.
		return new FeedingItemAdapter(getCurrentList(), getFragmentHost().getSession(), haikuCore, getHaikuActivity(), this);
	}

	@Override
	protected int getEmptyMessageRes()
	{
		return MarStrings.empty_message;
	}

	@Override
	protected int getTimelineEmptyRes()
	{
		return MarStrings.timeline_empty;
	}

	/**
	 * Assumes the fragment host is a MarPagerFragment; any other host makes the cast throw.
	 */
	public void forwardFilter(ArrayList<String> ids, Date current)
	{
		((MarPagerFragment) getFragmentHost()).filterLists(ids, current);
	}
}
