/*
 * Base for a fragment that pages through a list of document strings with a ViewPager.
 * createArguments builds the argument Bundle. onCreate reads the list, and onCreateView reads the
 * start index, preferring saved state, along with the transformation flag. onViewCreated wires a
 * FragmentAdapter that builds one child per page from the subclass's getItemFragmentClass and
 * createItemArguments. Page selection goes to onItemSelected, which is also called once for the
 * starting page.
 */
package com.brivitra.haiku.android.mediacapture;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import app.core.environment.AppEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class PagerFragment extends BaseFragment
		implements ImageFragment.FooterToggleListener {

	private ViewPager viewPager;
	private int currentIndex;
	private ArrayList<String> documentList;
	private boolean enableTransformation;
	
	/**
	 * forShare is stored under ShowDetailsFooter, and the key names match the extras
	 * PreviewImageActivity reads.
	 */
	public static Bundle createArguments(ArrayList<String> documents, int currentDocument, boolean enableTransformation, boolean forShare) {
		Bundle args = new Bundle();
		args.putStringArrayList("DocumentList", documents);
		args.putInt("ImageIndex", currentDocument);
		args.putBoolean("EnableTransformation", enableTransformation);
		args.putBoolean("ShowDetailsFooter", forShare);
		return args;
	}
	
	protected final int getDocumentCount() {
		return documentList.size();
	}
	
	protected final String getDocument(int index) {
		return documentList.get(index);
	}
	
	/**
	 * Subclasses may override the layout, the per-item arguments and the count; by default the
	 * count is the document list size.
	 */
	protected int getLayoutResId() {
		return ResourceIds.preview_images;
	}
	
	protected Bundle createItemArguments(int itemIndex, boolean enableTransformation) {
		return PreviewPageFragment.createArguments(itemIndex, enableTransformation);
	}
	
	protected int getItemCount() {
		return getDocumentCount();
	}
	
	protected abstract Class getItemFragmentClass();
	
	protected abstract void onItemSelected(int index);
	
	protected ViewPager getViewPager() {
		return viewPager;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is read from the arguments alone, so getDocumentCount and getDocument depend on
		// the arguments carrying DocumentList.
		documentList = getArguments().getStringArrayList("DocumentList");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutResId(), container/*root*/, false/*attachToRoot*/);
		setContentView(v);
		
		Bundle extras = savedInstanceState;
		if(extras == null) {
			extras = getArguments();
		}
		
		if(extras == null) {
			AppEnvironment.i(PagerFragment.class.getName(), 
					PagerFragment.class.getName() + " extension created without default image index");
			getActivity().finish();
			return null;
		}
		
		// getInt returns 0 when ImageIndex is absent from the chosen Bundle.
		currentIndex = extras.getInt("ImageIndex");
		// The flag always comes from the arguments, never from saved state.
		enableTransformation = getArguments().getBoolean("EnableTransformation", false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewPager = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ImageIndex", viewPager != null ? viewPager.getCurrentItem() : currentIndex);
	}
	
	public class FragmentAdapter extends FragmentStatePagerAdapter {
		/**
		 * Weak references leave ownership of the pages with the fragment manager; getFragmentAt
		 * returns null for a page that was never instantiated or whose fragment has been
		 * collected.
		 */
		SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getFragmentAt(int index) {
			if(fragments.get(index) != null) {
				return fragments.get(index).get();
			}
			return null;
		}

		@Override
		public int getCount() {
			return getItemCount();
		}

		public Fragment getItem(int index) {
			Bundle args = createItemArguments(index, enableTransformation);
			Fragment frag = null;
			try {
				// Class.newInstance requires the item class to have an accessible no-argument
				// constructor.
				frag = (Fragment) getItemFragmentClass().newInstance();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			frag.setArguments(args);
			return frag;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Recorded in instantiateItem, which also runs for fragments the manager already
			// holds, not only for new ones from getItem.
			fragments.put(position, new WeakReference<Fragment>(fragment));
			return fragment;
		}

		@Override
		public Parcelable saveState() {
			Bundle bundle = (Bundle) super.saveState();
			// Because the base class's fragment states are nulled, pages rebuilt after a restore
			// start from their arguments alone.
			if(bundle != null) {
				bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
			}
			return bundle;
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		showContent();
		viewPager = (ViewPager) getView().findViewById(ViewIds.preview_pager);
		// The child fragment manager is used so the page fragments belong to this fragment rather
		// than to the activity.
		viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
		// Clearing first leaves this listener as the only page listener on the pager.
		viewPager.clearOnPageChangeListeners();
		final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				PagerFragment.this.onItemSelected(page);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		};
		viewPager.addOnPageChangeListener(pageListener);
		viewPager.setCurrentItem(currentIndex);
		// Called directly because setCurrentItem does not report a page that is already current,
		// such as index 0 on a new adapter.
		pageListener.onPageSelected(currentIndex);
	}

}
