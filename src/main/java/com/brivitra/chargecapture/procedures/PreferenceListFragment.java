/*
 * Shows preference-list sections in a RecyclerView and passes the user's actions back to its
 * parent. The adapter is created in onCreate and attached to the RecyclerView in onCreateView. The
 * parent is checked in onAttach to implement PreferenceListener. It then drives the display
 * through showLoading, showSections, showErrorMessage and onContentShown, while item clicks and
 * refresh requests return through that listener. refreshAdapter needs onCreate to have run and
 * showSections also needs onCreateView, since adapter and recyclerView are null until then.
 */
package com.brivitra.chargecapture.procedures;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.chargecapture.IdResources;
import com.brivitra.chargecapture.LayoutResources;
import com.brivitra.chargecapture.model.PrefListItem;
import com.brivitra.chargecapture.model.PrefListSection;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

public class PreferenceListFragment extends BaseFragment implements PrefListAdapter.PrefListAdapterListener
{
	private PrefListAdapter adapter;
	private RecyclerView recyclerView;
	private PreferenceListener listener;
	
	@Override
	public void onItemClick(PrefListItem item) 
	{
		// Relies on listener having been assigned in onAttach; the fragment itself takes no action
		// on the selection.
		this.listener.onItemSelected(item);
	}

	/**
	 * Notifies the adapter that its data has changed so the list is redrawn.
	 */
	public void refreshAdapter() 
	{
		this.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Invoked when the data in the standard prefs have changed.
	 * 
	 * @param categories The categories of prefs to show.
	 */
	public void showSections(PrefListSection[] categories) 
	{
		this.adapter.setSections(categories);
		// Setting the sections alone does not redraw, so the notify is required; scrolling to
		// position 0 makes a new set of categories start at the top instead of keeping the old
		// scroll offset.
		this.adapter.notifyDataSetChanged();
		this.recyclerView.scrollToPosition(0);
	}
	
	/**
	 * Shows the screen content.
	 */
	public void onContentShown()
	{
		showContent();
	}
	
	/**
	 * Shows a human-readable error message from a resource string to the user on the screen.
	 * 
	 * @param message The resource integer for the error message displayed to the user.
	 * @param cause The cause of the error message.
	 */
	public void showErrorMessage(int message, CommandError cause)
	{
		showError(this.getString(message), cause);
	}

	/**
	 * Marks the first load as unfinished and shows the progress bar while the standard prefs are being loaded.
	 */
	public void showLoading()
	{
		firstLoadFinished = false;
		this.showProgressBar();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Fails fast with a descriptive ClassCastException when the object returned by getActivity() lacks
		// the interface, so the cast below cannot fail.
		if (!(this.getActivity() instanceof PreferenceListener)) 
		{
			throw new ClassCastException("The parent of " + this.getClass().getName() + " must implement " + PreferenceListener.class.getName() + ".");
		}
		
		this.listener = (PreferenceListener)this.getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.adapter = new PrefListAdapter(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// rootView reaches the base class only through setContentView; the view actually returned
		// is whatever super.onCreateView produces, not rootView itself.
		View rootView = inflater.inflate(LayoutResources.fragment_listofvalues, container, false);
		
		recyclerView = rootView.findViewById(IdResources.recycler_view);
		recyclerView.setAdapter(adapter);
		// Tells RecyclerView that adapter changes never alter its own size, so it can skip
		// re-measuring itself on each notify.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		setContentView(rootView);


		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void onRefresh() 
	{
		// The fragment does not reload anything itself; the parent is responsible for fetching
		// data and calling showSections again.
		this.listener.onRefreshRequested();
	}
	
	/**
	 * Implemented by the parent of this fragment to receive its events.
	 */
	public interface PreferenceListener
	{
		/**
		 * Invoked when the user has chosen an item to select.
		 * 
		 * @param item The item selected by the user.
		 */
		public void onItemSelected(PrefListItem item);
		
		/**
		 * Invoked when the user has requested a refresh of the data in this fragment.
		 */
		public void onRefreshRequested();
	}
}
