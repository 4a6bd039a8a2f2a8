/*
 * Shows a single-choice list, optionally searchable, and reports the pick to the target fragment
 * through SelectionListener. The createArguments methods chain down to one builder that turns a
 * CategoryList into title-sorted SelectionItems and packs them with display flags into a Bundle.
 * onCreate unpacks these and may append an Other row; onCreateView hands the list to
 * SelectionListAdapter and wires the search box to filterItems, which swaps the adapter's list.
 * Back and the clear menu item also go to the listener. While resumed, side navigation on a
 * RoverPatientActivity host is locked and then restored on pause.
 */
package com.brivitra.clinical.controls.InputControls;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.ColorIds;
import com.brivitra.clinical.controls.ColorIds2;
import com.brivitra.clinical.controls.DeepLinkNavigationHandler;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.MessageStrings;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.StringIds;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.view.TextInputFilter;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectionListFragment extends DeepLinkNavigationHandler implements BackPressHandler
{
	/**
	 * The full unfiltered list, with the Other row appended when requested; filterItems always
	 * starts from this list, never from what the adapter currently shows.
	 */
	private ArrayList<SelectionItem> items;
	private SelectionType selectionType;
	private String title;
    private String subtitle;
	private boolean showSearch;
	private boolean allowClear;
	private SelectionItem initialSelection;
	
	/**
	 * Kept in saved state; onCreate appends the Other row only while this is false, so it goes in
	 * once even across recreation.
	 */
	private boolean otherOptionAdded;
	
	/**
	 * Built in onCreateView; filterItems relies on it, so search only runs once the view exists.
	 */
	private SelectionListAdapter adapter;
	private SelectionListener listener;
	private RecyclerView recyclerView; 
	private SearchView searchView;
	
	private boolean sideNavEnabled;

	/**
	 * Defaults to SelectionType.Other and no initial selection.
	 */
	public static Bundle createArguments(
			CategoryList items,
			String title,
			String subtitle,
			boolean showSearch, 
			boolean showOther, 
			boolean allowClear)
	{
		return createArgumentsWithType(items, title, subtitle, showSearch, showOther, allowClear, SelectionType.Other);
	}
	
	public static Bundle createArgumentsWithType(
			CategoryList items,
			String title,
			String subtitle,
			boolean showSearch, 
			boolean showOther, 
			boolean allowClear, 
			SelectionType type)
	{
		return createArgumentsWithSelection(items, title, subtitle, showSearch, showOther, allowClear, type, null);
	}

	/**
	 * Collections.sort orders the list returned by getList using the title comparator, and the
	 * cast needs that list to be an ArrayList. A null CategoryList gives an empty list, which the
	 * adapter shows as its "no items" row.
	 */
	public static Bundle createArgumentsWithSelection(
			CategoryList items,
			String title,
			String subtitle,
			boolean showSearch, 
			boolean showOther, 
			boolean allowClear, 
			SelectionType type, 
			SelectionItem initialSelection)
	{
		ArrayList<SelectionItem> selectionItems = new ArrayList<>();
		
		if(items != null)
		{
			ArrayList<CategoryValue> categoryValueList = (ArrayList<CategoryValue>) items.getList();
			Collections.sort(categoryValueList, new CategoryValue.CategoryValueTitleComparator());
			for(CategoryValue item: categoryValueList)
			{
				selectionItems.add(new SelectionItem(item.getTitle(), item.getValue()));
			}
		}
		
		Bundle arguments = new Bundle();
		arguments.putSerializable("SelectionList", selectionItems);
		arguments.putBoolean("ShowSearch", showSearch);
		arguments.putBoolean("ShowOther", showOther);
		arguments.putBoolean("AllowClear", allowClear);
		arguments.putString("ActivityTitle", title);
		arguments.putString("ActivitySubtitle", subtitle);
		arguments.putSerializable("SelectionType", type);
		// initialSelection may be null; SelectionItem is Serializable so it can travel in the
		// Bundle.
		arguments.putSerializable("InitialSelection", initialSelection);
		
		return arguments;
	}
	
	/**
	 * A null or empty value gives null unless includeEmptyValue is set, in which case the value
	 * becomes "". For example, ("None", null, true) gives an item with value "", and ("None",
	 * null, false) gives null.
	 */
	public static SelectionItem createItem(String title, String value, boolean includeEmptyValue)
	{
		SelectionItem item;
		
		if (TextUtils.isEmpty(value))
		{
			if (includeEmptyValue)
			{
				item = new SelectionItem(title, "");
			}	
			else
			{
				item = null;
			}	
		}	
		else
		{
			item = new SelectionItem(title, value);
		}

		return item;
	}
	
	public SelectionListFragment() {}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The listener comes only from a target fragment that implements SelectionListener;
		// otherwise picks, Back and clear are not reported.
		if (getTargetFragment() instanceof SelectionListener)
			listener = (SelectionListener)getTargetFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments() == null)
		{
			throw new IllegalStateException(
					"Required arguments were not passed to " + SelectionListFragment.class.getName());
		}
		
		if(savedInstanceState != null)
		{
			otherOptionAdded = savedInstanceState.getBoolean("OtherOptionAdded");
		}
		else
		{
			otherOptionAdded = false;
		}
		
		this.items = (ArrayList<SelectionItem>) getArguments().getSerializable("SelectionList");
		boolean showOther = getArguments().getBoolean("ShowOther");
		this.showSearch = getArguments().getBoolean("ShowSearch");
		this.allowClear = getArguments().getBoolean("AllowClear");
		this.title = getArguments().getString("ActivityTitle");
		this.subtitle = getArguments().getString("ActivitySubtitle");
		this.selectionType = (SelectionType) getArguments().getSerializable("SelectionType");
		this.initialSelection = (SelectionItem) getArguments().getSerializable("InitialSelection");
		
		// The Other row always goes last, after the sorted items. Its "-1" value is what
		// SelectionListAdapter checks to open its free-text dialog.
		if(showOther && !otherOptionAdded)
		{
			this.items.add(new SelectionItem(getString(MessageStrings.other), "-1"));
			otherOptionAdded = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(LayoutIds.selectionListFragment, container, false);
		// The adapter gets the listener as it stands at this point, so clearing this.listener in
		// onDetach does not clear the adapter's reference.
		this.adapter = new SelectionListAdapter(items, listener, getContext(), selectionType, initialSelection);

		recyclerView = (RecyclerView)rootView.findViewById(ResourceIds.selectionList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		DividerItemDecoration dividerItemDecoration =
				new DividerItemDecoration(getContext(), layoutManager.getOrientation());
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setBackgroundColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), ColorIds.listBackground));
		
		setTitle(title);

		if (TextUtils.isEmpty(this.subtitle))
		{
			setSubtitle(CommonStrings.defaultSubtitle);
		}
		else
		{
			setSubtitle(this.subtitle);
		}
		
		searchView = (SearchView) rootView.findViewById(ResourceIds.searchView);
		// Finds the SearchView's internal text field by its framework id name, so its colours,
		// hint and input filter can be set from here.
		int id = searchView.getContext()
				.getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchTextView = (TextView) searchView.findViewById(id);
		searchTextView.setTextColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), ColorIds.textColor));
		searchTextView.setHint(MessageStrings.searchHint);
		searchTextView.setHintTextColor(getResources().getColor(ColorIds2.hintText));
		searchTextView.setFilters(new InputFilter[]{new TextInputFilter(getContext())});
		
		// With search hidden no query listener is attached, so filterItems never runs and the full
		// list stays shown.
		if(!showSearch)
		{
			searchView.setVisibility(View.GONE);
		}
		else
		{
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextChange(String newText)
				{
					// Filters on every keystroke; a blank query brings back the full list.
					filterItems(newText);
					return true;
				}
				
				@Override
				public boolean onQueryTextSubmit(String query)
				{
					// Submitting also moves focus to the list and hides the keyboard so the
					// results can be seen.
					filterItems(query);
					recyclerView.requestFocus();
					KeyboardUtils.hideKeyboard(getHostActivity(), recyclerView, searchView);
					return true;
				}
			});
		}
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("OtherOptionAdded", otherOptionAdded);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Side navigation is locked while the list shows, and its prior value is kept for onPause
		// to restore.
		if (getHostActivity() instanceof RoverPatientActivity)
		{
			this.sideNavEnabled = ((RoverPatientActivity)getHostActivity()).isSideNavigationEnabled();
			((RoverPatientActivity)getHostActivity()).setSideNavigationEnabled(false);
		}	
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (getHostActivity() instanceof RoverPatientActivity)
			((RoverPatientActivity)getHostActivity()).setSideNavigationEnabled(this.sideNavEnabled);
		
		// Also hides the keyboard so it does not stay open after the fragment stops being active.
		KeyboardUtils.hideKeyboard(getHostActivity(), recyclerView, searchView);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		this.listener = null;
	}

	@Override
	public boolean onBackPressed()
	{
		if (this.listener != null)
		{
			// Back is handed to the listener, which decides how to leave; with no listener, false
			// lets normal back handling run.
			this.listener.onBackRequested();
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		if (this.allowClear)
		{
			// The menu, and with it the clear item, exists only when clearing is allowed.
			inflater.inflate(StringIds.selectionListMenu, menu);
		}	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ResourceIds.clearMenuItem)
		{
			if (this.listener != null)
			{
				// Clearing is reported as an item with empty title and empty value, not as null.
				this.listener.onItemSelected(
						new SelectionItem("", ""), 
						this.selectionType);
				
				return true;
			}	
		}	

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Keeps items whose title contains the query anywhere, ignoring case. Pattern.quote makes
	 * characters such as . or ( match literally, so "ray" keeps "Chest X-Ray". The result is a new
	 * list, so this.items still holds every entry for the next query.
	 */
	private void filterItems(final String query)
	{
		// When TextHelper reports the query empty or blank, the full original list is restored.
		if(TextHelper.isEmptyOrBlank(query, false))
		{
			adapter.setItems(items);
		}
		else
		{
			ArrayList<SelectionItem> filtered = new ArrayList<>();
			Pattern p = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
			
			for(SelectionItem item: this.items)
			{
				Matcher m = p.matcher(item.getTitle());
				if(m.find())
				{
					filtered.add(item);
					continue;
				}
				else
				{
					for(String token : item.getTitle().split("\\s+"))
					{
						m = p.matcher(token);
						if(m.find())
						{
							filtered.add(item);
							break;
						}
					}
				}
			}
			
			adapter.setItems(filtered);
		}
	}
	
	/**
	 * Implemented by the target fragment; the adapter calls onItemSelected for taps and Other
	 * entries, and the fragment calls it for clear and onBackRequested for Back.
	 */
	public interface SelectionListener
	{
		void onItemSelected(SelectionItem selectedItem, SelectionType type);

		void onBackRequested();
	}

	/**
	 * Set through the arguments and passed unchanged with every selection, so the receiver can
	 * tell which request a pick answers.
	 */
	public enum SelectionType
	{
		Other, Cancel, Redraw
	}

	/**
	 * Serializable so whole lists can travel in argument Bundles. The constructor is
	 * package-private, so code outside this package creates items through createItem.
	 */
	public static class SelectionItem implements Serializable
	{	
		private String title;
		private String value;
		
		SelectionItem(String title, String value)
		{
			this.title = title;
			this.value = value;
		}
		
		public String getTitle()
		{
			return this.title;
		}
		
		public void setValue(String value)
		{
			this.value = value;
		}
		
		public String getValue()
		{
			return this.value;
		}
	}
}
