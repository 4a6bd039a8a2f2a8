/*
 * Hosts a list inside a fragment layout with an optional text header, an empty-state view and a
 * selectable "load more" footer. Subclasses supply rows through createAdapter and react through
 * onListItemClick and onLoadMore. showContent calls applyAdapter, which installs the adapter and
 * then restores either the saved scroll state or the row remembered from a footer click. Scroll
 * state is captured in onDestroyView, written in onSaveInstanceStateSecure and read back in
 * onCreateView, while onRefresh discards it so reloaded data starts from the top. listView is set
 * only between onCreateView and onDestroyView.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.activities.LoadMoreFooterView;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.DisplayUtils;

public abstract class ListViewFragment<T, Host> extends BaseFragment<T, Host> {
	/**
	 * Computed once per class load; the same pixel height sizes the footer and offsets the
	 * restored selection in applyAdapter.
	 */
	private static final int footerHeight = DisplayUtils.dpToPx(74);
	protected ListView listView = null;
	private boolean fastScrollEnabled = true;
	protected boolean emptyViewEnabled = false;
	/**
	 * Row to scroll to after the next applyAdapter; -1 means none.
	 */
	protected int pendingSelection = -1;
	private Parcelable savedListState;
	private TextView headerView;
	private TextView emptyView;
	private CharSequence headerText;
	private LoadMoreFooterView footerView;
	private boolean hasMore;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A footer click remembers the last position, shows the loading state and asks the
			// subclass for more rows; for example, with getCount() at 21, pendingSelection becomes
			// 20.
			if (view == footerView) {
				pendingSelection = parent.getCount() - 1;
				footerView.setIsLoading(true);
				onLoadMore();
			}
			else {
				onListItemClick(listView, view, position, id);
			}
		}
	};

	/**
	 * Formats empty_list_message with the lowercased title; onCreateView uses the result as the
	 * empty view text.
	 */
	protected CharSequence buildHeaderText() {
		int currentResId = StringIds.empty_list_message;
		Object[] formatArgs = new Object[1];
		formatArgs[0] = getTitle().getValue().toString().toLowerCase();
		return getString(currentResId, formatArgs);
	}

	public ListAdapter createAdapter() {
		return null;
	}

	/**
	 * Saved scroll state takes precedence over pendingSelection, and each is cleared once used so
	 * it is applied only once.
	 */
	protected void applyAdapter() {
		if (footerView != null) {
			footerView.setIsLoading(false);
		}
		listView.setAdapter(createAdapter());
		if (savedListState != null) {
			listView.onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		else if (pendingSelection != -1) {
			// Places the remembered row one footer height above the bottom of the visible list.
			listView.setSelectionFromTop(pendingSelection, listView.getHeight() - footerHeight);
			pendingSelection = -1;
		}
	}

	protected void onLoadMore() {
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	protected void setHeaderText(CharSequence text) {
		// Stored even when there is no header view yet, so onCreateView can apply it later; null
		// or empty text hides the header.
		headerText = text;

		if (headerView == null)
			return;

		if (text == null || text.length() == 0) {
			setHeaderVisible(false);
		} else {
			headerView.setText(headerText);
			headerView.setContentDescription(text);
			setHeaderVisible(true);
		}
	}

	protected void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	protected void setHeaderVisible(boolean visible) {
		if (headerView == null)
			return;

		headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void updateFooter(boolean hasMore, int moreAvailableCount) {
		this.hasMore = hasMore;

		if (footerView == null) {
			// Created once and reused across later updates.
			footerView = new LoadMoreFooterView(getActivity());
		}

		// Removes the existing footer first so repeated calls never stack footers; when hasMore is
		// false the footer stays removed.
		if (listView.getFooterViewsCount() > 0)
			listView.removeFooterView(footerView);

		if (this.hasMore) {
			footerView.setIsLoading(false);
			String footerText = getString(StringIds.load_more_count, moreAvailableCount);
			footerView.setMessage(footerText);
			footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
			footerView.setContentDescription(footerText);
			// Added as selectable so its clicks reach itemClickListener.
			listView.addFooterView(footerView, null, true);
		}
	}

	protected void setEmptyText(CharSequence text) {
		// Requires onCreateView to have run, since emptyView is assigned there.
		emptyView.setText(text);
	}

	@Override
	public void onCreateSecure(Bundle savedInstanceState) {
		super.onCreateSecure(savedInstanceState);
		Bundle args = getSecureArguments();
		if (args == null)
			return;

		// getInt yields 0 for a missing key, and 0 is treated as no header text; a null argument
		// bundle leaves headerText unchanged.
		int headerTextArg = args.getInt("headerText");
		headerText = headerTextArg == 0 ? null : getResources().getString(headerTextArg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(ResourceIds.list_view_fragment, container, false);
		headerView = (TextView) view.findViewById(ViewIds.header_view);
		setHeaderText(headerText);

		listView = (ListView) view.findViewById(ViewIds.main_list);
		listView.setOnItemClickListener(itemClickListener);

		emptyView = (TextView) view.findViewById(ViewIds.empty_view);
		emptyView.setText(buildHeaderText());
		// Otherwise the empty view is attached once the content is shown
		if (!emptyViewEnabled)
			listView.setEmptyView(emptyView);

		if (fastScrollEnabled) {
			AccessibilityUtils.configureListView(listView);
		}

		if (savedInstanceState != null) {
			// Same key that onSaveInstanceStateSecure writes; applyAdapter consumes the value.
			savedListState = savedInstanceState.getParcelable("com.brivitra.haiku.android.infrastructure.activities.EpicListViewFragment.savedListState");
		}

		// The inflated layout goes to the base class before the base onCreateView result is
		// returned.
		setContentView(view);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Captured before the reference is dropped so the next applyAdapter can restore the scroll
		// position.
		if (listView != null)
			savedListState = listView.onSaveInstanceState();
		listView = null;
		super.onDestroyView();
	}

	@Override
	protected void onRefresh() {
		// Discards any remembered position or scroll state so refreshed data is shown from the
		// top.
		pendingSelection = -1;
		savedListState = null;
		super.onRefresh();
	}

	@Override
	public void onSaveInstanceStateSecure(Bundle outState) {
		super.onSaveInstanceStateSecure(outState);
		// Writes the list state still waiting for applyAdapter, or else the live list view's
		// current state.
		Parcelable listState = savedListState;
		if (listState == null && listView != null)
			listState = listView.onSaveInstanceState();
		outState.putParcelable("com.brivitra.haiku.android.infrastructure.activities.EpicListViewFragment.savedListState", listState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void showContent() {
		// The deferred empty view is attached here, before the adapter is installed.
		if (emptyViewEnabled)
			listView.setEmptyView(emptyView);
		applyAdapter();
		super.showContent();
	}

}
