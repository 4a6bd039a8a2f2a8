/*
 * Creates page fragments from a list of page classes and tracks which fragment tag is live at each
 * position. instantiateItem records the tag and destroyItem drops it, and getPageTag lets the
 * gateway find the live fragment through its fragment manager. setPages replaces classes and
 * titles together. saveState and restoreState carry the tag map across instance state as two
 * parallel lists.
 */
package com.brivitra.clinical.flowsheets.gateway;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * FlowsheetsPagerAdapter.  Defines a pager adapter that can be used underneath a paged flowsheets fragment.
 */
public class FlowsheetsPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Holds only the positions whose fragments are currently instantiated; a missing key means no
	 * live fragment at that position.
	 */
	private HashMap<Integer, String> pageTags = new HashMap<>();

	private ArrayList<Class<? extends FlowsheetsPageFragment>> pageClasses = new ArrayList<>();

	/**
	 * Null until setPages accepts a list, and getPageTitle gives an empty title until then.
	 */
	private List<String> pageTitles;

	public FlowsheetsPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);

		//Remove the position and tag from the map.
		pageTags.remove(position);
	}

	/**
	 * Gets the tag of the current fragment at a position.  This can be used to look up the page fragment if this item is currently instantiated.
	 *
	 * @param index The index of the item to be fetched
	 * @return The fragment tag.
	 */
	public String getPageTag(final int index) {
		return pageTags.get(index);
	}

		/**
         * Set the pages into place.  Note that the length of page classes and page labels MUST be the same, otherwise, this is a noop.
         *
         * @param classes The classes which define the pages.
         * @param labels The labels which represent the page.
         */
	public void setPages(ArrayList<Class<? extends FlowsheetsPageFragment>> classes, List<String> labels){
		// The lists are kept by reference, not copied, so later changes made to them by the caller
		// show up here.
		if (classes.size() == labels.size()) {
			pageClasses = classes;
			pageTitles = labels;
		}
	}

	@Override
	public int getCount()
    {
        return pageClasses.size();
    }

	/**
	 * Creates a new instance of the page fragment at the position.
	 *
	 * @param position The position of the item to create.
	 * @return The page fragment.
	 */
	@Override
    public Fragment getItem(int position)
    {
		try {
			// Each page class needs an accessible no-argument constructor; any failure while
			// creating the page becomes a RuntimeException.
			return pageClasses.get(position).newInstance();
		} catch(Exception e){
			throw new RuntimeException("Invalid class provided. You must have an empty constructor.");
		}
    }

	/**
	 * Return the title of the page.  Used when it's wired to the tab view.
	 *
	 * @param position The position that we are currently on.
	 * @return The string form of the companion title.
	 */
    @Override
    public CharSequence getPageTitle(int position)
    {
        // Titles line up with classes by index, because setPages accepts the two lists only when
        // their sizes match.
        return pageTitles == null || pageTitles.isEmpty() ? "" : pageTitles.get(position);
    }

	/**
	 * Override instantiate item to capture the FRAGMENT TAG.  We can look back up to it this way later.
	 *
	 * @param container The container of the fragment.
	 * @param position The position of the item to be created.
	 * @return The created item, now wired into the pager with its tag.
	 */
	@Override
	public Object instantiateItem(final ViewGroup container, final int position)
	{
		// The tag is recorded on every call, so the map follows whichever fragment the base class
		// returns for that position.
		final Fragment fragment = (Fragment)super.instantiateItem(container, position);

		//Map the page instantiated in this position, by its fragment tag.
		pageTags.put(position, fragment.getTag());

		return fragment;
	}

	/**
	 * Restore state from a state parcel.  The instance tag map is stored as two synchronized arraylists, and the map
	 * is recreated from them.
	 *
	 * @param state     The state parcelable which holds the state
	 * @param loader    The class loader, not used here
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
		//Treat the restore state as a bundle.
		Bundle savedState = (Bundle)state;

		//Extract the arraylists of page indexes and tag values.
		ArrayList<Integer> pageIndices = savedState.getIntegerArrayList("com.brivitra.clinical.flowsheets.fs_gateway_viewpager_instanceTagKeys");
		ArrayList<String> instanceTags = savedState.getStringArrayList("com.brivitra.clinical.flowsheets.fs_gateway_viewpager_instanceTagValues");

		//Assure that the arraylists are now non null.
		if(pageIndices == null)
			pageIndices = new ArrayList<>();

		// A missing list is treated as empty, and two missing lists leave the map empty once it is
		// cleared.
		if(instanceTags == null)
			instanceTags = new ArrayList<>();

		//Clear the map and loop over the two arraylists, building up the map.
		pageTags.clear();

		// Entries pair up by index, the i-th position with the i-th tag, in the order saveState
		// wrote them.
		for(int i = 0; i < pageIndices.size(); i++)
			pageTags.put(pageIndices.get(i), instanceTags.get(i));
	}

	/**
	 * Return a bundle that stores the page indexes with the tags of the fragments instantiated at them
	 * so that the restore as defined above can revive the map's contents.
	 *
	 * @return The index/tag state bundle map, wrapped as a parcelable.
	 */
	@Override
	public Parcelable saveState()
	{
		//Store two arraylists, one of ints and one of strings, as the keys and values of the instance tag map.
		Bundle savedState = new Bundle();
		ArrayList<Integer> pageIndices = new ArrayList<>();
		ArrayList<String> instanceTags = new ArrayList<>();

		// Both lists are filled in the same pass over the keys, so they stay paired even though
		// HashMap iteration order is not defined.
		for(Integer pageIndex : pageTags.keySet())
		{
			pageIndices.add(pageIndex);
			instanceTags.add(pageTags.get(pageIndex));
		}

		//Add the two arraylists into the saved state bundle.
		savedState.putIntegerArrayList("com.brivitra.clinical.flowsheets.fs_gateway_viewpager_instanceTagKeys", pageIndices);
		savedState.putStringArrayList("com.brivitra.clinical.flowsheets.fs_gateway_viewpager_instanceTagValues", instanceTags);

		return savedState;
	}
}
