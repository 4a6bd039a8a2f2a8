/*
 * The patient workspace: a HaikuActivity that holds one open patient and shows the patient's
 * pages, one page per feature entry the user may use in the patient's chart (the entries that
 * features registered with NavigationDetails). The patient, encounter and opening source come from
 * the launching intent, or else from the patient context's shared holder; a missing patient is a
 * load error. Pages are shown in the content frame through the fragment adapter that
 * createFragmentAdapter makes, and are listed in the side navigation drawer. Requests for pages,
 * from the drawer or from navigation events, go through onPageRequested, which subclasses override
 * to check before the patient is left. Back is first offered to the displayed page.
 */
package com.brivitra.haiku.android.solberen;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.android.EpicContexts;
import com.brivitra.communication.ContextType;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.PageEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.adapters.FragmentAdapter;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentNavigator;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import java.util.ArrayList;
import java.util.List;

public class PatientHolderActivity extends HaikuActivity implements PatientContext, PatientNavigator.PatientChangeListener {

    private static final String STATE_PATIENT = "Patient";
    private static final String STATE_ENCOUNTER = "Encounter";
    private static final String STATE_SOURCE = "OpenPatientSource";
    private static final String STATE_SELECTED_PAGE = "PatientHolderActivity.selectedPage";

    /**
     * The side navigation in the drawer: the patient's pages, the selected one checked, then leaving
     * the patient and logging out. Choosing one closes the drawer and requests it through
     * onPageRequested.
     */
    public class SideNavigation {
        private final MenuEntry[] exits = {MenuEntry.ExitPatient, MenuEntry.Logout};
        private final ListView listView;
        private final ArrayAdapter<String> titles;
        private boolean patientAvailable;

        SideNavigation(ListView listView) {
            this.listView = listView;
            this.titles = new ArrayAdapter<>(PatientHolderActivity.this, android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
            listView.setAdapter(titles);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (isDrawerOpened()) {
                    closeDrawer();
                }
                // The pages can only be used once the patient is there.
                if (patientAvailable && position < pages.size()) {
                    onPageRequested(pages.get(position), null);
                } else if (position >= pages.size()) {
                    onPageRequested(new PageEntry(exits[position - pages.size()].getKind()), null);
                }
            });
        }

        /**
         * Whether the pages can be chosen: only while a patient is loaded.
         */
        public void setPatientAvailable(boolean available) {
            patientAvailable = available;
            listView.setEnabled(available);
        }

        /**
         * The titles of the pages, in page order.
         */
        public List<String> getTitles() {
            List<String> result = new ArrayList<>();
            for (int i = 0; i < titles.getCount(); i++) {
                result.add(titles.getItem(i));
            }
            return result;
        }

        /**
         * Chooses the page at the position, as a tap on its row does.
         */
        public void choose(int position) {
            listView.performItemClick(listView, position, position);
        }

        void refresh() {
            titles.clear();
            for (PageEntry page : pages) {
                String title = MenuEntry.getTitle(page.getMenuEntry(), PatientHolderActivity.this, getEpicSettings());
                titles.add(title != null ? title : page.getMenuEntry().name());
            }
            for (MenuEntry exit : exits) {
                titles.add(exit.name());
            }
            titles.notifyDataSetChanged();
            markSelected();
        }

        void markSelected() {
            int position = selectedPage != null ? pages.indexOf(selectedPage) : -1;
            if (position >= 0) {
                listView.setItemChecked(position, true);
            } else {
                listView.clearChoices();
            }
        }
    }

    /**
     * Shows page fragments in the content frame; each shown page refreshes the options menu.
     */
    private final class PageNavigator extends FragmentNavigator {
        PageNavigator() {
            super(getSupportFragmentManager(), getContentFrameId());
        }

        @Override
        protected void onFragmentShown(Fragment fragment) {
            invalidateOptionsMenu();
        }

        @Override
        protected void configureTransaction(FragmentTransaction fragmentTransaction, String fragmentTag, boolean shouldReplace, boolean shouldAddToBackStack) {
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
    }

    private final List<PageEntry> pages = new ArrayList<>();
    private PageEntry selectedPage;
    private FragmentAdapter fragmentAdapter;
    private SideNavigation sideNavigation;

    /** Set when this activity made the patient context it works in. */
    private boolean patientContextCreated;

    private Patient patient;
    private Encounter encounter;
    private OpenPatientSource openPatientSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The workspace works in a patient context of its own under the current one; it is made
        // first, so the screen's settings and menu entries are the patient's.
        if (usesPatientContext() && getEpicApplicationContext() != null
                && !getEpicApplicationContext().isContextType(ContextType.PATIENT)) {
            setApplicationContext(EpicContexts.createPatientContext(this, true));
            patientContextCreated = true;
        }

        if (savedInstanceState != null) {
            patient = (Patient) savedInstanceState.getSerializable(STATE_PATIENT);
            encounter = (Encounter) savedInstanceState.getSerializable(STATE_ENCOUNTER);
            openPatientSource = (OpenPatientSource) savedInstanceState.getSerializable(STATE_SOURCE);
        } else if (getIntent().hasExtra(STATE_PATIENT)) {
            patient = (Patient) getIntent().getSerializableExtra(STATE_PATIENT);
            encounter = (Encounter) getIntent().getSerializableExtra(STATE_ENCOUNTER);
            openPatientSource = (OpenPatientSource) getIntent().getSerializableExtra(STATE_SOURCE);
        } else if (getPatientContext() != null && getPatientContext().isPatientOpen()) {
            patient = getPatientContext().getPatient();
            encounter = getPatientContext().getEncounter();
            openPatientSource = getPatientContext().getOriginalOpenPatientSource();
        }
        if (openPatientSource == null) {
            openPatientSource = OpenPatientUriParser.parseOpenPatientSource(getIntent().getData(), OpenPatientSource.Unspecified);
        }

        super.onCreate(savedInstanceState);

        // Without a layout (the loading screen was shown instead) there is nothing to set up.
        if (sideNavigation == null) {
            return;
        }

        fragmentAdapter = createFragmentAdapter(new PageNavigator());
        loadPages();
        if (savedInstanceState != null) {
            PageEntry saved = findPageByKey(savedInstanceState.getString(STATE_SELECTED_PAGE));
            if (saved != null) {
                selectedPage = saved;
            }
        }
        sideNavigation.refresh();

        onCreateExtra(savedInstanceState);

        // A recreated activity keeps the patient and pages it had. A new one takes the patient it
        // was given, or opens the patient of its link, and otherwise fails to load.
        if (savedInstanceState == null) {
            Pair<String, String> linkedPatient = OpenPatientUriParser.parsePatientIds(getIntent().getData());
            if (patient != null) {
                if (getPatientContext() != null) {
                    getPatientContext().onPatientLoaded(patient, encounter, openPatientSource);
                }
                onPatientLoaded(patient, encounter, openPatientSource);
            } else if (linkedPatient != null) {
                PatientNavigator.openPatient(this, PatientNavigator.createPatientBundle(linkedPatient.first, linkedPatient.second, true, openPatientSource));
            } else {
                onPatientLoadError(getString(StringIds.errorGeneric));
            }
        } else {
            sideNavigation.setPatientAvailable(patient != null);
        }
    }

    /**
     * The selected page is shown once the patient is loaded, unless loading it showed a page.
     */
    private void showSelectedPageIfNone() {
        if (getDisplayedPage() == null && selectedPage != null && !isFinishing()) {
            openInitialPage(selectedPage);
        }
    }

    /**
     * The side navigation fills the drawer.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        ViewGroup drawer = findViewById(R.id.drawer);
        ListView navigationList = new ListView(this);
        navigationList.setBackgroundColor(Color.WHITE);
        drawer.addView(navigationList, new FrameLayout.LayoutParams(
                (int) (280 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
        sideNavigation = new SideNavigation(navigationList);
    }

    @Override
    protected boolean hasDrawer() {
        return true;
    }

    /**
     * The content frame sits in the patient content view.
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.patientWorkspaceContent;
    }

    /**
     * The pages are the patient entries the user has access to, in menu order; the first is
     * selected unless the selected page is still among them.
     */
    private void loadPages() {
        pages.clear();
        if (getEpicSettings() != null) {
            for (NavigationEntry entry : NavigationEntry.createAll(getEpicSettings(), true)) {
                pages.add(new PageEntry(entry.getMenuEntry()));
            }
        }
        if (selectedPage == null || !pages.contains(selectedPage)) {
            selectedPage = pages.isEmpty() ? null : pages.get(0);
        }
    }

    /**
     * Subclass hook run at the end of onCreate, before the patient is loaded.
     */
    protected void onCreateExtra(Bundle savedInstanceState) {
    }

    /**
     * Makes the adapter that shows the pages through the navigator.
     */
    protected FragmentAdapter createFragmentAdapter(FragmentNavigator fragmentNavigator) {
        return new FragmentAdapter(getSupportFragmentManager(), fragmentNavigator);
    }

    /**
     * Whether the workspace opens a patient context of its own.
     */
    protected boolean usesPatientContext() {
        return true;
    }

    /**
     * Whether the action bar shows the patient's custom title view.
     */
    protected boolean usesCustomActionBar() {
        return getSupportActionBar() != null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_PATIENT, patient);
        outState.putSerializable(STATE_ENCOUNTER, encounter);
        outState.putSerializable(STATE_SOURCE, openPatientSource);
        if (selectedPage != null) {
            outState.putString(STATE_SELECTED_PAGE, selectedPage.getKey());
        }
    }

    /**
     * A workspace that is left without closing its patient still ends the patient context it made.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (patientContextCreated && isFinishing() && getEpicApplicationContext() != null
                && getEpicApplicationContext().isContextType(ContextType.PATIENT)) {
            getEpicApplicationContext().close();
        }
    }

    /********************************************************************************************
     * The patient
     ********************************************************************************************/

    /**
     * The open patient of the patient context, or null without a patient context.
     */
    public SharedPatientHolder getPatientContext() {
        return (SharedPatientHolder) getPatientHolder();
    }

    @Override
    public Patient getPatient() {
        return patient;
    }

    @Override
    public Encounter getEncounter() {
        return encounter;
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return openPatientSource;
    }

    /**
     * The patient, encounter and source are loaded: they are kept and the pages become usable.
     */
    public void onPatientLoaded(Patient patient, Encounter encounter, OpenPatientSource source) {
        this.patient = patient;
        this.encounter = encounter;
        this.openPatientSource = source;
        PatientNavigator.remove(this);
        if (sideNavigation != null) {
            sideNavigation.setPatientAvailable(patient != null);
            getWindow().getDecorView().post(this::showSelectedPageIfNone);
        }
    }

    /**
     * The patient of the link could not be opened.
     */
    @Override
    public void finishWithMessage(String message) {
        onPatientLoadError(message == null || message.isEmpty() ? getString(StringIds.errorGeneric) : message);
    }

    /**
     * The patient could not be loaded: the message is shown and the workspace closes.
     */
    public void onPatientLoadError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Closes the patient: the patient's screens are told to close it, and the patient context ends.
     */
    public void closePatient() {
        SharedPatientHolder holder = getPatientContext();
        if (holder != null) {
            holder.markPatientClosing();
        }
        if (getEpicApplicationContext() != null && getEpicApplicationContext().isContextType(ContextType.PATIENT)) {
            getEpicApplicationContext().close();
        }
    }

    /**
     * Whether the link is one for this activity's patient.
     */
    protected boolean canHandleDeepLink(Uri uri) {
        String patientId = uri != null ? OpenPatientUriParser.getPatientId(uri) : null;
        return patientId != null && patient != null && patientId.equalsIgnoreCase(patient.getID());
    }

    /********************************************************************************************
     * Pages
     ********************************************************************************************/

    /**
     * The pages, in menu order.
     */
    public PageEntry[] getFragments() {
        return pages.toArray(new PageEntry[0]);
    }

    public PageEntry findPage(MenuEntry menuEntry) {
        for (PageEntry page : pages) {
            if (page.getMenuEntry() == menuEntry) {
                return page;
            }
        }
        return null;
    }

    public PageEntry findPageByKey(String key) {
        return key != null ? findPage(MenuEntry.getFromKey(key)) : null;
    }

    /**
     * The page chosen last (the first page before any is chosen).
     */
    public PageEntry getSelectedPage() {
        return selectedPage;
    }

    /**
     * The page whose screen is shown, or null before one is.
     */
    public PageEntry getDisplayedPage() {
        return fragmentAdapter != null ? fragmentAdapter.getDisplayedPage() : null;
    }

    /**
     * The current entry is the displayed page.
     */
    @Override
    public NavigationEntry getCurrentEntry() {
        return getDisplayedPage();
    }

    /**
     * Shows the page afresh, even when it is already shown.
     */
    public void selectPage(PageEntry page) {
        openPage(page, null);
    }

    /**
     * Shows the page with the extras; false when it is not one of the pages or has no screen.
     */
    public boolean openPage(PageEntry page, Bundle extras) {
        if (page == null || !pages.contains(page) || !fragmentAdapter.showPage(page, extras)) {
            return false;
        }
        selectedPage = page;
        sideNavigation.markSelected();
        return true;
    }

    /**
     * Shows the first page once the patient is loaded, with the launching intent's extras.
     */
    protected boolean openInitialPage(PageEntry page) {
        return openPage(page, getIntent().getExtras());
    }

    /**
     * Rebuilds the pages, for the patient context's access, and the side navigation.
     */
    protected void refreshNavigationItems() {
        loadPages();
        sideNavigation.refresh();
    }

    protected boolean isPatientSummaryAvailable() {
        return findPage(MenuEntry.PatientSummary) != null;
    }

    /**
     * Shows the patient summary page, with the extra telling it whether the user asked for it.
     */
    protected void showPatientSummary(boolean userRequested) {
        Bundle extras = new Bundle();
        extras.putBoolean("userRequested", userRequested);
        openPage(findPage(MenuEntry.PatientSummary), extras);
    }

    /**
     * A request for a page or for one of the entries that are not pages: a page is opened, leaving
     * the patient closes the patient and the workspace, and logging out and deep links go on to
     * the navigation.
     */
    public void onPageRequested(PageEntry entry, Bundle extras) {
        switch (entry.getKind()) {
            case ContentFragment:
                if (!openPage(findPage(entry.getMenuEntry()), extras)) {
                    Toast.makeText(this, getString(StringIds.errorGeneric), Toast.LENGTH_SHORT).show();
                }
                break;
            case ExitPatient:
            case Action:
                closePatient();
                finish();
                break;
            default:
                super.handleEntry(new NavigationEvent(entry, false, extras));
                break;
        }
    }

    /**
     * Navigation to pages and to leaving the patient goes through onPageRequested.
     */
    @Override
    protected void handleEntry(NavigationEvent event) {
        NavigationEntry entry = event.getEntry();
        switch (entry.getKind()) {
            case ContentFragment:
            case ExitPatient:
            case Action:
            case Logout:
                onPageRequested(entry instanceof PageEntry ? (PageEntry) entry
                        : entry.getMenuEntry() != null ? new PageEntry(entry.getMenuEntry()) : new PageEntry(entry.getKind()), event.getBundle());
                break;
            default:
                super.handleEntry(event);
                break;
        }
    }

    @Override
    protected boolean showContentEntry(NavigationEntry entry, @Nullable Bundle bundle, @Nullable Boolean addToBackStack) {
        // The pages wait for the patient: onPatientLoaded shows the first one.
        return entry != null && patient != null && openPage(findPage(entry.getMenuEntry()), bundle);
    }

    @Override
    protected boolean showPresenterEntry(NavigationEntry entry) {
        return showContentEntry(entry, null, null);
    }

    @Override
    protected boolean showPresenterEntryWithBundle(NavigationEntry entry, Bundle bundle) {
        return showContentEntry(entry, bundle, null);
    }

    /**
     * Back is offered to the displayed page's fragment, then to the fragment back stack; false when
     * neither takes it.
     */
    protected boolean handleBack() {
        Fragment shown = getDisplayedPage() != null ? fragmentAdapter.getFragment(getDisplayedPage()) : null;
        if (shown instanceof BackPressHandler && ((BackPressHandler) shown).onBackPressed()) {
            return true;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /********************************************************************************************
     * Side navigation
     ********************************************************************************************/

    public SideNavigation getSideNavigation() {
        return sideNavigation;
    }

    protected void enableSideNavigation() {
        unlockDrawer();
    }

    protected void disableSideNavigation() {
        lockDrawer();
    }

    protected boolean isNavigationDrawerOpen() {
        return isDrawerOpened();
    }

    protected void closeNavigationDrawer() {
        closeDrawer();
    }

    /**
     * Subclass hook: the user's notifications changed.
     */
    public void onNotificationsChanged() {
    }
}
