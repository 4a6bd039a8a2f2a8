/*
 * Shows the messages of one In Basket folder as swipeable pages, one child fragment per message
 * summary, and goes back to the parent list when none are left. The folder comes from
 * InBasketHolder in onCreate and is shared with MessagePagerAdapter. Removing a message from it
 * and then calling notifyDataSetChanged rebuilds the pages. The parent fragment must be a
 * ListNavigator, which onAttach checks. onCreate must run before onCreateView, because the adapter
 * and the first page are built from the folder and the stored message id. Every page change can
 * jump to the next or previous remaining message and refreshes the position subtitle.
 */
package com.brivitra.inbasket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.text.StringHasher;
import com.brivitra.inbasket.model.MessageItem;

import java.util.List;

public class MessagePagerFragment extends BaseFragment
		implements BaseMessageFragment.FragmentHost, BaseMessageFragment.ListNavigator, PagerScrollControl {
	private IBPager pager;
	private BaseMessageFragment.ListNavigator parentNavigator;
	
	private MessageFolder messageSet;
	/**
	 * Created in onCreateView over the same folder object as messageSet, so changes made through
	 * messageSet show up in the adapter.
	 */
	private MessagePagerAdapter adapter;
	
	/**
	 * Identify the message to open first. They come from the arguments, or from the saved state
	 * after recreation. onPageSelected keeps both current.
	 */
	private String messageId, membership;
	private boolean hasMoreToLoad;

	public static class MessagePagerAdapter extends FragmentPagerAdapter {
		private MessageFolder messages;
		/**
		 * Maps a page position to the live fragment at that position. instantiateItem adds entries
		 * and destroyItem removes them, so it holds only pages the pager currently has.
		 */
		private SparseArray<Fragment>fragments;
		private EpicSettings settings;
		
		MessagePagerAdapter(FragmentManager fm, MessageFolder set, EpicSettings settings) {
			super(fm);
			messages = set;
			fragments = new SparseArray<>();
			this.settings = settings;
		}
		
		/**
		 * FragmentPagerAdapter uses this id to find an existing child fragment. Adding the hash of
		 * "messageID,membership" to the position means a different message at the same position
		 * gets a new fragment instead of reusing the old one.
		 */
		@Override
		public long getItemId(int position) {
			MessageItem item = messages.getSummaryAt(position);
			return position+new StringHasher().hash(item.getMessageID()+","+item.getMembership());
		}

		@Override
		public void destroyItem(ViewGroup io_container, int i_position, Object io_object) {
			// Keep the tracked fragments in sync with the pager.
			fragments.remove(i_position);
			super.destroyItem(io_container, i_position, io_object);
		}

		/**
		 * Returns null for a position whose page is not instantiated.
		 */
		Fragment getFragmentAt(int position){
			return fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return messages.getSummaryCount();
		}

		/**
		 * The fragment class comes from the folder's loading type for the current settings. Its
		 * arguments carry the summary's message id, membership and the folder's type id. If
		 * reflection fails, the stack trace is printed and null is returned.
		 */
		@Override
		public Fragment getItem(int position)  {
			Fragment frag = null;
			try {
				frag = (BaseMessageFragment)messages.getTypeInfo().getMessageSummaryLoadingType(settings).getMessageViewFragmentClass(messages.getTypeInfo()).newInstance();
			} catch (java.lang.InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
				return frag;
			}
			MessageItem msg = messages.getSummaryAt(position);
			frag.setArguments(BaseMessageFragment.createArguments(msg.getMessageID(), msg.getMembership(), messages.getMessageType()));
			return frag;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			fragments.put(position, (Fragment) item);

			return item;
		}

		/**
		 * Returning POSITION_NONE for every page makes notifyDataSetChanged drop and recreate all
		 * pages, so a removed message disappears from the pager.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
	}
	
	/**
	 * The position is shown 1-based: current item 0 of 5 summaries formats with 1 and 5. The
	 * "more" string is used when the arguments said more messages can be loaded.
	 */
	protected CharSequence buildSubtitle() {
		return getString(hasMoreToLoad ? R.string.message_pager_subtitle_more : R.string.message_pager_subtitle,pager.getCurrentItem()+1,messageSet.getSummaryCount());
	}
	
	/**
	 * When the message has no following summary, the pager is left entirely. Otherwise the message
	 * is removed from the shared folder and the pages are rebuilt.
	 */
	public void selectMessage(String messageId, String membership){
		int index = messageSet.indexOfMessage(messageId, membership);
		if(messageSet.getNextSummaryAt(index) == null){
			// There are no more messages, so then we should return to our parent list.
			parentNavigator.navigateToList();
		}
		else{
			// Otherwise remove the message.
			messageSet.removeMessage(messageId, membership);
			setSubtitle(buildSubtitle());
			adapter.notifyDataSetChanged();
		}	
	}
	
	@Override
	public void navigateToList() {parentNavigator.navigateToList();}

	@Override
	public FragmentContainer getFragmentLauncher() {return (FragmentContainer)getParentFragment();}

	@Override
	public void setPagingEnabled(boolean enabled){pager.setAllowPageChange(enabled);}

	/**
	 * Page fragments that implement this are told when their page becomes the selected one.
	 */
	public interface PageVisibilityListener{
		void onPageVisible();
	}
	
	/**
	 * Forwards the result only to child fragments whose user-visible hint is set, which
	 * FragmentPagerAdapter gives to the current page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if(fragments != null){
			for(Fragment fragment : fragments){
				if(fragment != null && fragment.getUserVisibleHint() == true)
					fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Fails early, so parentNavigator can be used later without a type check.
		if(getParentFragment() instanceof BaseMessageFragment.ListNavigator == false){
			throw new IllegalStateException(
					String.format("The parent of %s must implement %s.",
							getClass().getName(),
							BaseMessageFragment.ListNavigator.class.getName()));
		}
		
		parentNavigator = (BaseMessageFragment.ListNavigator) getParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the activity is missing or not ready, this stops before reading the arguments, and
		// the folder and ids stay unset.
		if(getHaikuActivity() == null || getHaikuActivity().isReadyToStart() == false)
			return;
		
		setHasOptionsMenu(false);

		// Get our backing data-set.
		messageSet = InBasketHolder.getInBasket(getEpicSettings()).getFolder(getArguments().getString("messageType"));
		
		// Saved state takes priority, so recreation returns to the message the user had swiped to,
		// not the one first requested.
		if (savedInstanceState == null) {
			messageId = getArguments().getString("messageID");
			membership = getArguments().getString("membership");
		} else {
			messageId = savedInstanceState.getString("messageID");
			membership = savedInstanceState.getString("membership");
		}
		
		hasMoreToLoad = getArguments().getBoolean("hasMoreToLoad",false);
		
		setTitle(messageSet.getFolderSummary().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View top = inflater.inflate(R.layout.message_pager_fragment, container, false);
		pager = (IBPager) top.findViewById(R.id.message_pager);
		adapter = new MessagePagerAdapter(getChildFragmentManager(), messageSet, getEpicSettings());
		pager.setAdapter(adapter);
		pager.setPageMargin(2);
		pager.setPageMarginDrawable(R.drawable.pager_margin);

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			// -2 marks that no page has been handled yet. It is distinct from -1, which the index
			// lookups return when there is no message in that direction.
			private int previousPosition = -2;

			@Override
			public void onPageSelected(int position) {
				if(adapter.getFragmentAt(pager.getCurrentItem()) instanceof PageVisibilityListener)
					((PageVisibilityListener)adapter.getFragmentAt(pager.getCurrentItem())).onPageVisible();
				
				// Move to the next or previous remaining message in the swipe direction.
				if(previousPosition != -2){
					if(previousPosition < position)
						position = messageSet.getNextIndex(previousPosition);
					else if(previousPosition > position)
						position = messageSet.getPreviousIndex(previousPosition);
				}
				
				if(position == -1){
					parentNavigator.navigateToList();
					return;
				}
				
				if(previousPosition != position){
					previousPosition = position;
					pager.setCurrentItem(position);
					messageId = messageSet.getSummaryAt(position).getMessageID();
					membership = messageSet.getSummaryAt(position).getMembership();
				}
				setSubtitle(buildSubtitle());
			}
		});
		// Opens the page of the requested message, located by id and membership in the folder.
		pager.setCurrentItem(messageSet.indexOfSummary(messageSet.findSummary(messageId, membership)));
		setSubtitle(buildSubtitle());
		return top;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared on detach, so a detached fragment keeps no reference to its parent.
		parentNavigator = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("messageID", messageId);
		outState.putString("membership", membership);
	}
}
