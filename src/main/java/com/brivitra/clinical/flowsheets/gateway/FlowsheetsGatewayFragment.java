/*
 * Hosts the flowsheet pages in a tabbed ViewPager and drives the loading of the data they need. On
 * activity creation or refresh it starts a worker that loads settings and security.
 * onSettingsLoaded stores them on the session, then either loads active LDAs through a second
 * worker or fills in defaults, and either way may load an avatar database asynchronously. Every
 * path ends in refreshPages, which builds the page list from the settings, chooses the first page
 * once and notifies every registered session listener. Pages register themselves as listeners, and
 * page changes reach them as onPageShown and onPageHidden.
 */
package com.brivitra.clinical.flowsheets.gateway;

import com.brivitra.clinical.controls.ViewPager.ViewPagerToggleableSwipe;
import com.brivitra.haiku.resources.flowsheets.FltIdentifierEntity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.flowsheets.FlowsheetLabelBuilder;
import com.brivitra.clinical.flowsheets.FlowsheetsCallback;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.LoadFsSettingsWorkerFragment;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.list.FlowsheetListFragment;
import com.brivitra.clinical.flowsheets.lda.LoadActiveLdasWorkerFragment;
import com.brivitra.clinical.flowsheets.ldadoc.avatar.LdaAvatarFragment;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundsFragment;
import com.brivitra.clinical.flowsheets.datagrid.DataValidateFragment;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.resources.flowsheets.ActiveLdasEntity;
import com.brivitra.haiku.resources.flowsheets.AvatarType;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.WoundDocumentationStatus;
import com.brivitra.rover.ResourceFragment;

import app.core.environment.AppEnvironment;

import app.avatar.model.parts.AvatarLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FlowsheetsGatewayFragment.  Hosts the Flowsheets pages -- the flowsheet list, data validation and the LDA views -- inside a tabbed
 * view pager.  This class is also responsible for handing off its session state down to those pages as well as calling down certain defined
 * callpoints when events occur.
 */
public class FlowsheetsGatewayFragment extends BaseFragment implements BackPressHandler, AvatarLoader.AvatarLoadListener, LoadFsSettingsWorkerFragment.SettingsCallback, LoadActiveLdasWorkerFragment.ActiveLdasListener
{
	//Hold the current patient and encounter context.
	private Patient patient;

	private Encounter encounter;

	//Define the viewpager elements, inflated in onCreateView.
	private FlowsheetsTabLayout tabLayout;

	private ViewPager viewPager;

	//Hold an adapter used to switch between pages.
	private FlowsheetsPagerAdapter pagerAdapter;

	//Track a local collection of session listeners, like the pattern we have with navigation state from baseFragment.
	private ArrayList<FlowsheetsSessionListener> sessionListeners = new ArrayList<>();

	/**
	 * Index of the current pager page. The page change listener updates it and it is saved with
	 * instance state; refreshPages and the tab layout listener use it to put the pager back in
	 * place.
	 */
	private int selectedPage = 0;

	/**
	 * Starts true. Cleared once a settings request is sent, and set again by requestReload or by
	 * moving to another menu entry, so the next loadFlowsheetSettings requests the settings again.
	 */
	private boolean needsSettingsLoad = true;

	/**
	 * Lets setupTabLayout keep only one pending layout listener; cleared when that listener runs.
	 */
	private boolean tabLayoutListening = false;

	/**
	 * Only requestReload sets it. When the first page is chosen, it sends the user to the LDA page
	 * instead of the flowsheet list.
	 */
	private boolean forceReload = false;

	/**
	 * Makes the first page choice in refreshPages happen once, so later refreshes keep whatever
	 * page is current.
	 */
	private boolean initialPageSelected = false;

	/**
	 * Builds the list of page classes to show for the session's settings and security.
	 *
	 * @param session The flowsheets session.
	 * @return The page classes.
	 */
	private ArrayList<Class<? extends FlowsheetsPageFragment>> getPageClasses(FlowsheetsSession session){
		// The flowsheet list is always first. When settings exist, data validation follows if
		// security allows it, and then at most one LDA page: the avatar page when avatars are
		// supported, otherwise the wounds page when wound documentation is enabled. Example:
		// avatars off, wounds enabled and data validation allowed gives list, data validate,
		// wounds.
		final ArrayList<Class<? extends FlowsheetsPageFragment>> pages =  new ArrayList<Class<? extends FlowsheetsPageFragment>>();
		pages.add(FlowsheetListFragment.class);
		if(session.getFsSettings() != null) {

			if (session.getFsSecurity().canDataValidate)
				pages.add(DataValidateFragment.class);

			final boolean isAvatarSupported = session.getFsSettings().isAvatarSupported;
			final boolean isWoundScreenSupported = session.getFsSettings().woundDocumentationStatus.equals(WoundDocumentationStatus.Enabled);

			if (isAvatarSupported)
				pages.add(LdaAvatarFragment.class);
			else if(isWoundScreenSupported)
				pages.add(WoundsFragment.class);
		}

		return pages;
	}

	private void loadActiveLdas(){
		boolean isAvatarSupported = getSession().getFsSettings().isAvatarSupported;
		boolean isWoundScreenSupported = getSession().getFsSettings().woundDocumentationStatus.equals(WoundDocumentationStatus.Enabled);

		// Needs settings and security on the session, which onSettingsLoaded sets just before
		// calling this. With access allowed and an LDA page to show, a worker fetches the active
		// LDAs and reports back to onActiveLdasLoaded; the tag lets an existing worker be reused.
		// Otherwise the session gets an adult male avatar type and an empty LDA list, then the
		// avatar database is loaded if avatars are supported, or else the pages are refreshed at
		// once.
		if(getSession().getFsSecurity().allowedAccess && (isAvatarSupported || isWoundScreenSupported)) {

			ResourceFragment.getOrCreateWithTag(
					LoadActiveLdasWorkerFragment.class,
					this,
					LoadActiveLdasWorkerFragment.createArguments(patient.getID(), encounter.getDAT(), getEpicSettings().getDepartment().getID()),
					"LOAD_ACTIVE_LDAS_CMD");

			} else {
			getSession().setAvatarType(AvatarType.AdultMale);
			getSession().setLDAs(new ArrayList<>());

			if(isAvatarSupported)
				loadAvatarDatabase();
			else
				refreshPages();
		}
	}

	/**
	 * Load the avatar database for the session, or refresh the pages if it is already loaded or there is no avatar type.
	 */
	private void loadAvatarDatabase()
	{
		// Loads only when no database is stored yet and an avatar type is known. The loader then
		// calls onAvatarLoaded or onAvatarLoadFailed, and both of those end in refreshPages.
		if (getSession().getAvatarDatabase() == null && getSession().getAvatarType() != null)
		{
			showProgressBar();

			//Get the avatar name, then the context,
			final String avatarName = LdaAvatarFragment.avatarAssetName(getSession().getAvatarType());
			final Context context = getHaikuApplication().getApplicationContext();
			final AvatarLoader loader = new AvatarLoader();

			//Load in the loader async.
			loader.loadAsync(context, avatarName, this);

		}
		else {
			refreshPages();
		}
	}

	/**
	 * Starts the process of loading flowsheets settings from the rover layer.  This only occurs if a reload was requested or
	 * the settings are not loaded yet.
	 */
	private void loadFlowsheetSettings()
	{
		// Loads when a reload is pending, when the adapter has no pages yet, or when the session
		// or its settings are missing. Once pages and settings exist and no reload is pending, a
		// call does nothing.
		if (needsSettingsLoad || pagerAdapter.getCount() == 0 || getSession() == null || getSession().getFsSettings() == null)
		{
			final EpicSettings settings = getEpicSettings();

			// Without settings the request is skipped with only a log entry. needsSettingsLoad
			// stays as it was, so a later call tries again.
			if(settings == null) {
				AppEnvironment.logInfo("Timeout Error", "The app timed out and the connection is null but the user is not logged out!");
				return;
			}

			final String userId = settings.getUserID();
			final String deptId = settings.getDepartment().getID();
			final String patId = patient.getID();
			final String dat = encounter.getDAT();
			// The settings are requested as editable only when the encounter is not read-only.
			final boolean canEdit = !Encounter.isEncounterReadOnly(encounter);

			LoadFsSettingsWorkerFragment.show(getChildFragmentManager(), "LOAD_FS_SETTINGS", deptId, userId, patId, dat, canEdit);
			needsSettingsLoad = false;
			showProgressBar();
		}
	}

	/**
	 * Refresh the pager adapter pages.
	 */
	private void refreshPages()
	{
		// Needs settings and security on the session. setPages keeps the previous pages when the
		// label count does not match the class count.
		final ArrayList<Class<? extends FlowsheetsPageFragment>> pageClasses = getPageClasses(getSession());

		List<String> labels = FlowsheetLabelBuilder.buildLabels(
				getSession(),
				getContext(),
				pageClasses);

		pagerAdapter.setPages(pageClasses, labels);
		pagerAdapter.notifyDataSetChanged();

		final List<FltIdentifierEntity> views;

		// A null list of settings views is treated as empty, which counts as having no flowsheet
		// views.
		if(getSession().getFsSettings().list != null)
			views = Arrays.asList(getSession().getFsSettings().list);
		else
			views = new ArrayList<>();


		boolean containsLdaView =
				pageClasses.contains(LdaAvatarFragment.class)
				|| pageClasses.contains(WoundsFragment.class);

		boolean containsAllowedAccess =
				getSession().getFsSecurity().allowedAccess;


		// The first page is chosen once, and only when an LDA page exists and access is allowed.
		// Example: with pages list, data validate and avatar, two flowsheet views and no reload
		// request, page 0 (the list) is chosen; with no views, or after requestReload, page 2 (the
		// avatar page) is chosen.
		if(containsLdaView && containsAllowedAccess && !initialPageSelected){

			int fsListId = pageClasses.indexOf(FlowsheetListFragment.class);
			int ldaId = pageClasses.indexOf(
					pageClasses.contains(LdaAvatarFragment.class)
							? LdaAvatarFragment.class
							: WoundsFragment.class);

			//Go to the LDA view if there is no flowsheet list or a reload was requested, otherwise go to the flowsheet list.
			selectedPage = views.size() <= 0 || forceReload ?
					ldaId :
					fsListId;

			initialPageSelected = true;
		}

		//Whether or not to show the tab strip.  If a user has only a single page, there is no need for a viewpager with sliding between tabs.
		tabLayout.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
		// Moves without animation to the stored page, which is either the page just chosen or the
		// one kept from before.
		viewPager.setCurrentItem(selectedPage, false);

		// Listeners are notified only after the pager has its new pages and position.
		for (FlowsheetsSessionListener listener : sessionListeners)
			listener.onSessionLoaded(getSession());

		showContent();
	}

	/**
	 * Get the Flowsheets session data from the gateway.
	 *
	 * @return The flowsheets session data source.
	 */
	private FlowsheetsSession getSession()
	{
		// Read from the host on every call, so the host must be attached.
		return getFragmentHost().getSession();
	}

	@Override
	public void onSettingsLoaded(FlowsheetsSettingsAndSecurityEntity entity)
	{
		// Both must be stored before loadActiveLdas, which reads them.
		getSession().setFsSettings(entity.settingsEntity);
		getSession().setFsSecurity(entity.securityEntity);

		loadActiveLdas();
	}

	/**
	 * Wire in a new session listener to the collection.
	 *
	 * @param listener The listener to add.
	 */
	public void addSessionListener(final FlowsheetsSessionListener listener)
	{
		sessionListeners.add(listener);
	}

	/**
	 * Get the gateway context from the fragment host.
	 *
	 * @return The gateway hosting interface.
	 */
	@Override
	public FlowsheetsCallback getFragmentHost()
	{
		return (FlowsheetsCallback)super.getFragmentHost();
	}

	/**
	 * Indicate that the next time the settings are requested, they should actually be loaded again.
	 */
	public void requestReload()
	{
		needsSettingsLoad = true;
		forceReload = true;
	}

	/**
	 * Binds the tabs to the pager on the tab layout's next layout pass, then puts the pager back
	 * on selectedPage. Calls made before that pass add no second listener but still request a
	 * layout, and the listener removes itself after it runs once.
	 */
	public void setupTabLayout()
	{
		if(! tabLayoutListening)
		{
			tabLayoutListening = true;

			tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View view, int l, int t, int r, int b, int oL, int oT, int oR, int oB)
				{
					tabLayoutListening = false;

					// Captured before setupWithViewPager, so the pager goes back to the page that
					// was selected before the binding.
					final int lastIndex = selectedPage;

					//Set up the gateway tabs after layout, then restore the selected page.
					tabLayout.setupWithViewPager(viewPager);
					viewPager.setCurrentItem(lastIndex);

					tabLayout.removeOnLayoutChangeListener(this);
				}
			});
		}

		tabLayout.requestLayout();
	}

	/**
	 * Remove a session listener for this gateway.
	 *
	 * @param listener The listener to remove.
	 */
	public void removeSessionListener(final FlowsheetsSessionListener listener)
	{
		sessionListeners.remove(listener);
	}

	/**
	 * Enable the tabs for navigation.  If the tab layout is not set up yet, this is a noop.
	 *
	 * @param enable Truth to enable the tab layout.  False if it should be disabled.
	 */
	public void setTabsEnabled(boolean enable)
	{
		// Before onCreateView the layout is null and the call does nothing.
		if(tabLayout != null)
			tabLayout.setEnabled(enable);
		// Nor does a swipe of the pager change the page while the tabs are off.
		if(viewPager instanceof ViewPagerToggleableSwipe)
			((ViewPagerToggleableSwipe) viewPager).setSwipeEnabled(enable);
	}

	/**
	 * Avatar load was successful.  Store the avatar database on the session and refresh the pages.
	 */
	@Override
	public void onAvatarLoaded(AvatarLoader loader)
	{
		getSession().setAvatarDatabase(loader);

		refreshPages();
	}

	@Override
	public boolean onBackPressed()
	{
		// Passes the question to the page now shown, found through its fragment tag. Returns false
		// when the adapter, the tag or the fragment is missing.
		if(getChildFragmentManager() != null && pagerAdapter != null) {
			final String tag = pagerAdapter.getPageTag(selectedPage);

			if (tag != null) {
				FlowsheetsPageFragment pageFragment = (FlowsheetsPageFragment) getChildFragmentManager().findFragmentByTag(tag);

				if (pageFragment != null)
					return pageFragment.onBackPressed();
			}
		}

		return false;
	}

	/**
	 * Avatar load failed.  Refresh pages anyways, even with a null avatar database.
	 */
	@Override
	public void onAvatarLoadFailed(AvatarLoader loader)
	{
		// The pages are shown even after a failed load. The session's avatar database keeps
		// whatever it held, which may be null.
		refreshPages();
	}

	/**
	 * Copies the LDA list and sets the avatar type and view mode, then loads the avatar database;
	 * that load refreshes the pages when it ends.
	 */
	@Override
	public void onActiveLdasLoaded(ActiveLdasEntity activeLdasEntity){
		//LDA List
		getSession().setLDAs(new ArrayList<>(activeLdasEntity.ldas));

		//AvatarType
		getSession().setAvatarType(activeLdasEntity.avatarType);

		//AvatarViewMode
		getSession().setAvatarViewMode(activeLdasEntity.viewMode);

		loadAvatarDatabase();
	}

	/**
	 * Fill in the patient and encounter details.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		patient = ((PatientContext)getActivity()).getPatient();
		encounter = ((PatientContext)getActivity()).getEncounter();

		// The patient and encounter must be set first, because the settings request uses their
		// ids.
		loadFlowsheetSettings();
	}

	/**
	 * Create the gateway, as well as the underlying pager adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created here so the adapter exists before onCreateView attaches it to the pager and
		// before saved state is restored into it.
		pagerAdapter = new FlowsheetsPagerAdapter(getChildFragmentManager());

		if(savedInstanceState != null) {

			// Restores the adapter's position-to-tag map only when it was saved.
			if(savedInstanceState.containsKey("com.brivitra.clinical.flowsheets.gateway.pager_adaper")) {

				pagerAdapter.restoreState(
						savedInstanceState.getParcelable("com.brivitra.clinical.flowsheets.gateway.pager_adaper"),
						savedInstanceState.getClassLoader());
			}
			selectedPage = savedInstanceState.getInt("com.brivitra.clinical.flowsheets.gateway.selected_page");
			needsSettingsLoad = savedInstanceState.getBoolean("com.brivitra.clinical.flowsheets.gateway.session_loaded");
			initialPageSelected = savedInstanceState.getBoolean("com.brivitra.clinical.flowsheets.gateway.initial_page_selected");
		}
	}

	/**
	 * Inflate our custom layout resource -- a viewpager with the tablayout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(LayoutIds2.flowsheetsGateway, container, false);

		//Connect the view and content view by defining the pager, as well as setting the adapter on it.
		tabLayout = (FlowsheetsTabLayout)view.findViewById(ViewIds.flowsheetsTabs);
		viewPager = (ViewPager)view.findViewById(ViewIds.flowsheetsPager);

		viewPager.setAdapter(pagerAdapter);

		//Wire the two views together.
		tabLayout.setupWithViewPager(viewPager);
		// Hidden with one page or none. refreshPages sets the visibility again once the pages are
		// known.
		tabLayout.setVisibility(pagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// False until the first selection, so the first call has no previous page to hide.
			private boolean hasSelectedPage = false;

			/**
			 * Get the page fragment at a position.  This is a shortcut operation to get the tag from the pager adapter
			 * and then do a findFragmentByTag on it.
			 *
			 * @param position The position of the fragment to get.
			 * @return The flowsheets page fragment.
			 */
			private FlowsheetsPageFragment getPageFragment(final int position)
			{
				final String tag = pagerAdapter.getPageTag(position);

				return (FlowsheetsPageFragment)getChildFragmentManager().findFragmentByTag(tag);
			}

			/**
			 * When the page is selected, set the current page as the current navigation position, as well as fire onPageShown on the page fragment at the
			 * new location.  If the fragment at the page is not created yet, we use onLayoutChange to fetch it later.
			 */
			@Override
			public void onPageSelected(int position)
			{
				// Hides the page at the old selectedPage before selectedPage moves to the new
				// position.
				if(hasSelectedPage)
				{
					//Get the page fragment off the previously selected page
					final FlowsheetsPageFragment state = getPageFragment(selectedPage);

					if(state != null)
						state.onPageHidden();
				}

				selectedPage = position;
				hasSelectedPage = true;

				//Fire the event after visible.
				final FlowsheetsPageFragment state = getPageFragment(position);

				if(state != null)
					state.onPageShown();
				else
				{
					// When no fragment exists yet at the new position, a layout listener retries
					// on each pager layout until it finds one. It then calls onPageShown once and
					// removes itself.
					viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
					{
						@Override
						public void onLayoutChange(View view, int l, int t, int r, int b, int oL, int oT, int oR, int oB)
						{
							final FlowsheetsPageFragment lambdaState = getPageFragment(position);

							if(lambdaState != null)
							{
								lambdaState.onPageShown();
								viewPager.removeOnLayoutChangeListener(this);
							}
						}
					});
				}
			}

			@Override
			public void onPageScrollStateChanged(int i)
			{
			}

			@Override
			public void onPageScrolled(final int i, float v, int i1)
			{
			}
		});

		setContentView(view);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * If a user navigates away from the flowsheets menu tab, the settings are loaded again the next time they are requested.
	 */
	@Override
	public void onNavigationChange(NavigationEvent event)
	{
		super.onNavigationChange(event);

		// Leaving flowsheets for any other menu entry makes the settings load again when the user
		// comes back.
		if(event.getEntry().getMenuEntry() != MenuEntry.Flowsheets)
			needsSettingsLoad = true;
	}

	@Override
	public void onPause()
	{
		// Paired with onResume: the patient tooltip and summary popup are shown only while this
		// fragment is resumed.
		super.onPause();

		((IRoverContext)getActivity()).hideTooltip();
		((IRoverContext)getActivity()).setPatientSummaryPopupEnabled(false);
	}

	@Override
	protected void onRefresh()
	{
		super.onRefresh();

		// A refresh reloads settings only when loadFlowsheetSettings finds a reason to.
		loadFlowsheetSettings();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		((IRoverContext)getActivity()).showTooltip(PatientTooltip.build(getContext(), ((PatientContext)getActivity()).getPatient(), false, getHaikuApplication().getLocaleSettings()));
		((IRoverContext)getActivity()).setPatientSummaryPopupEnabled(true);
	}

	/**
	 * Persist our state, as well as the pager adapter state.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Nothing of this fragment's own state is written when the adapter does not exist.
		if(pagerAdapter != null)
		{
			outState.putParcelable("com.brivitra.clinical.flowsheets.gateway.pager_adaper", pagerAdapter.saveState());
			outState.putInt("com.brivitra.clinical.flowsheets.gateway.selected_page", selectedPage);
			outState.putBoolean("com.brivitra.clinical.flowsheets.gateway.session_loaded", needsSettingsLoad);
			outState.putBoolean("com.brivitra.clinical.flowsheets.gateway.initial_page_selected", initialPageSelected);
		}
	}

	/**
	 * Mark the first load as unfinished whenever the progress bar is shown.
	 */
	@Override
	protected void showProgressBar()
	{
		// Clears the inherited firstLoadFinished flag, because every path that shows the progress
		// bar here starts a new load.
		firstLoadFinished = false;

		super.showProgressBar();
	}
}
