/*
 * Pager screen for the MAR lists, with one MarListFragment tab per position. After the MAR data
 * loads, if the host fragment has its single-admin flag set, it jumps to the last list tab and
 * clears the flag. Feeding-button requests arrive in filterLists and go on to the host's
 * openFlowsheet. On every resume, the pager's pages are refreshed.
 */
package com.brivitra.clinical.mar.medlist;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.mar.FeedingsMarFragment;
import com.brivitra.clinical.mar.MarStrings;

import java.util.ArrayList;
import java.util.Date;

public class MarPagerFragment extends MedListFragment
{

	@Override
	protected CharSequence getTitleText()
	{
		return getString(MarStrings.mar_title);
	}

	@Override
	protected Fragment createTabFragment(int position)
	{
		return MarListFragment.newInstance(position);
	}

	@Override
	protected int getRefreshLabelId()
	{
		return MarStrings.refresh_label;
	}

	@Override
	protected void onMarLoaded(boolean b)
	{
		super.onMarLoaded(b);
		// The flag is cleared after the first load that sees it, so later reloads do not jump tabs
		// again.
		if (((FeedingsMarFragment) getFragmentHost()).getSingleAdmin())
		{
			if (viewPager != null)
			{
				// The last tab index is the list count minus one. For example, four lists select
				// tab 3.
				currentTab = getSession().getMarView().getLists().size() - 1;
				viewPager.setCurrentItem(currentTab);
			}
			((FeedingsMarFragment) getFragmentHost()).setSingleAdmin(false);
		}
	}

	/**
	 * Last step of the feeding-button chain: FeedingItemAdapter click, then
	 * MarListFragment.forwardFilter, then here, then the host opens the flowsheet. The host must
	 * be a FeedingsMarFragment, or the cast throws.
	 */
	public void filterLists(ArrayList<String> ids, Date current)
	{
		((FeedingsMarFragment) getFragmentHost()).openFlowsheet(ids, current);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		viewPager.refreshPages();
	}
}
