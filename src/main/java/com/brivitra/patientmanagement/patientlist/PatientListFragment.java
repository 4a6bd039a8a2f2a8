/*
 * Loads one patient list from the server, keeps it sorted, and shows it in a RecyclerView or in an
 * empty state with an optional header and action button. A load starts in onResume or a refresh
 * and goes through onRefresh to requestPatientList, or to requestLegacyPatientList when the newer
 * capability is missing. The response lands in handlePatientListResponse or handleLegacyResponse,
 * then setPatientList and finishLoad. The child PatientListViewFragment calls back through
 * showAdapter into applyPatientList once its adapter exists, and that call finishes the display.
 * The shared state is patientList, sortMethod, listViewFragment and pendingRequest. These are also
 * driven by the options menu, a tablet sort popup, quick-task selection, the add and remove
 * activities and an NFC tag-assignment mode.
 */
package com.brivitra.patientmanagement.patientlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.settings.UpdateUserSettings;
import com.brivitra.haiku.android.settings.UserSettingsService;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.nfc.AssignNfcTagActivity;
import com.brivitra.nfc.NfcUtils;
import com.brivitra.patientmanagement.Drawables;
import com.brivitra.patientmanagement.Layouts;
import com.brivitra.patientmanagement.Menus;
import com.brivitra.patientmanagement.PatientManagementPlurals;
import com.brivitra.patientmanagement.PatientManagementStrings;
import com.brivitra.patientmanagement.ResourceIds;
import com.brivitra.patientmanagement.sort.PatientListDisplayMetadata;
import com.brivitra.patientmanagement.sort.PatientListFilter;
import com.brivitra.patientmanagement.editpatientlist.AddPatientActivity;
import com.brivitra.patientmanagement.editpatientlist.PatientListEditContext;
import com.brivitra.patientmanagement.editpatientlist.RemovePatientsActivity;
import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter;
import com.brivitra.patientmanagement.patientlist.binding.PatientBindListener;
import com.brivitra.patientmanagement.patientlist.binding.PatientViewHolder;
import com.brivitra.patientmanagement.patientlist.command.GetPatientListData;
import com.brivitra.patientmanagement.patientlist.legacy.model.LegacyPatientListLoader;
import com.brivitra.patientmanagement.patientlist.model.PLList;
import com.brivitra.patientmanagement.patientlist.model.PLNodeType;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;
import com.brivitra.patientmanagement.patientlist.model.PatientListSettings;
import com.brivitra.patientmanagement.patientlist.model.QuickTask;
import com.brivitra.patientmanagement.patientlist.view.PatientListViewDefaultFragment;
import com.brivitra.patientmanagement.patientlist.view.PatientListViewFragment;
import com.brivitra.patientmanagement.patientlist.view.QuickTaskPatientListViewFragment;
import com.brivitra.patientmanagement.sortmenu.PatientListMenuAction;
import com.brivitra.patientmanagement.sortmenu.SortMenuAdapter;
import com.brivitra.patientmanagement.sortmenu.SortMenuHeaderItem;
import com.brivitra.patientmanagement.sortmenu.SortMenuItem;
import com.brivitra.patientmanagement.sortmenu.SortMenuQuickTaskItem;
import com.brivitra.patientmanagement.sortmenu.SortMenuSelectable;
import com.brivitra.patientmanagement.sortmenu.SortMenuSortItem;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.EnumUtils;

import app.core.environment.AppEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the host for its child list view fragment and for the quick-task dialog, so those call
 * back into it to open patients, supply adapters and deliver loaded quick tasks.
 */
public class PatientListFragment extends BaseFragment implements QuickTaskDialog.Listener, PatientListHost, PatientListViewFragment.PatientListViewHost, QuickTaskPatientListViewFragment.QuickTaskViewHost {

    /**
     * Request code that lets onActivityResult tell a tag-assignment result apart from the
     * add-patient (100) and remove-patients (200) results.
     */
    private static final int NFC_ASSIGN_TAG_REQUEST_CODE = 27070;

    /* internal state */
    protected PatientListModel patientList;
    /**
     * Taken from the arguments or from saved state, and sent as the list id by createRequest; it
     * stays null when the fragment was built with createLegacyArguments.
     */
    private String selectedListId;
    /**
     * Holds the list key only while an add or remove activity is open; onActivityResult uses it to
     * take the edited node back from the shared edit context and then always clears it.
     */
    private String editPatientId;
    /**
     * The current sort filter. It is chosen in onCreate, can be replaced by the server's value in
     * handlePatientListResponse, and is applied by every sortPatients call.
     */
    protected PatientListFilter sortMethod;
    protected PatientListDisplayMetadata displayMetadata;
    protected PatientActionListener actionListener;
    private PatientListParent progressListener;
    /**
     * Used only on the legacy path; requestLegacyPatientList reads its node type, so that path
     * needs the bundle from createLegacyArguments.
     */
    private PLList targetDirectory;
    private PatientListSettings legacySettings = null;
    private PatientListViewFragment listViewFragment;
    private Class<? extends PatientListViewFragment> listViewClass;
    /**
     * Set after an add completes; finishLoad posts scrollToSelected, which scrolls to that patient
     * and clears the value.
     */
    private String newlyAddedPatientId;
    /**
     * Scroll state restored from a saved instance. finishLoad applies it once and then drops it,
     * so later reloads keep the user's position.
     */
    private Parcelable layoutManagerState;
    /**
     * While true, tapping a patient starts tag assignment instead of opening the chart. The flag
     * survives recreation, and finishLoad and onRefresh re-show the overlay from it.
     */
    private boolean nfcAssignMode = false;
    /**
     * Keeps the limit dialog to one showing per load cycle; refresh, add and remove menu choices
     * reset it so the dialog can appear again.
     */
    private boolean patientLimitShown = false;

    /**
     * Scrolls to the patient just added. It runs after a layout pass because finishLoad posts it
     * to the RecyclerView.
     */
    private final Runnable scrollToSelected = new Runnable() {
        @Override
        public void run() {
            if(patientList != null && recyclerView != null) {
                // The model index is turned into an adapter position by adding one, so a patient
                // at index 3 is scrolled to position 4; a patient not found (-1) causes no scroll.
                int idx = patientList.indexOfNonSystemPatient(newlyAddedPatientId);
                if(idx >= 0) {
                    recyclerView.smoothScrollToPosition(idx + 1);
                }
            }
            // Cleared even when no scroll happened, so a stale id can never trigger a scroll on a
            // later load.
            newlyAddedPatientId = null;
        }
    };

    // checks if the patient limit has been reached
    private boolean isPatientLimitReached(){
        // Compares the total item count against the view fragment's load threshold; for example,
        // with a threshold of 500 a list of 500 items counts as reached. It is false while either
        // the list or the view fragment is missing.
        if(patientList != null && listViewFragment != null) {
            if(patientList.getTotalNumberOfItems() >= listViewFragment.getLoadThreshold()) {
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Releases the current adapter before detaching it, so the adapter gets its release call on
     * every path that drops the list: an empty state, a view fragment switch and view destruction.
     */
    private void clearAdapter() {
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            ((PatientRecyclerAdapter)recyclerView.getAdapter()).release();
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Creates an argument {@link Bundle} for the {@link PatientListFragment},
     * which configures the patient list for display.
     * @param patientListId the identifier of the patient list to display
     * @param viewFragment a {@link Class} that implements {@link PatientListViewFragment}
     * @param quickTask a {@link QuickTask} to filter the list on (or null)
     * @return a {@link Bundle} that can be used to create a {@link PatientListFragment}
     */
    public static Bundle createArguments(String patientListId, Class viewFragment, QuickTask quickTask) {
        Bundle args = new Bundle();
        // These keys are read back in onCreate, and onSaveInstanceState rewrites the list id and
        // view fragment class under the same strings, so the names must stay in sync.
        args.putString("SelectedPatientListIdentifier", patientListId);
        args.putSerializable("EditPatientListViewFragment", viewFragment);
        args.putSerializable("QuickTaskIdentifier", quickTask);
        return args;
    }

    /**
     * Creates an argument {@link Bundle} for the {@link PatientListFragment},
     * which configures the patient list for display using the legacy arguments.
     * @param targetPatientList the {@link PLList} patient list to display
     * @param settings the {@link PatientListSettings} of the patient list to display
     * @return a {@link Bundle} that can be used to create a {@link PatientListFragment}
     */
    public static Bundle createLegacyArguments(PLList targetPatientList, PatientListSettings settings) {
        // A fragment built from this bundle has no list id, so it can only load through
        // requestLegacyPatientList.
        Bundle bundle = new Bundle();
        bundle.putSerializable("LegacyTargetDirectoryInfo", targetPatientList);
        bundle.putSerializable("LegacyPatientListSettings", settings);
        return bundle;
    }

    /**
     * Constructs the default {@link View} to use for the patient list header
     * @param context is the current {@link Context} to create the {@link View} in
     * @param patients is the {@link PatientListModel} that is being built
     * @param container is the containing {@link ViewGroup} within the layout
     * @return a {@link View} for the header
     */
    static View createListHeader(final Context context, PatientListModel patients, ViewGroup container, final PatientListFragment fragment, boolean patientLimitReached) {

        // Inflated without attaching to the container, so the caller can add it with its own
        // top-gravity layout params.
        LayoutInflater factory = LayoutInflater.from(context);
        View headerview = factory.inflate(Layouts.patientListHeader, container, false);

        // Counts only the patients in this model, while the limit check uses
        // getTotalNumberOfItems.
        int patientcount = patients.getPatients().size();
        // A blank title becomes null rather than empty text; a non-blank one is trimmed.
        String title = !TextUtils.isEmpty(patients.getItemTitle()) ? patients.getItemTitle().trim() : null;

        ((TextView)headerview.findViewById(ResourceIds.headerTitle)).setText(title);
        // When the limit is reached, the count goes into a formatted string together with a fixed
        // number instead of the plural form.
        if(patientLimitReached){
            ((TextView)headerview.findViewById(ResourceIds.headerPatientCount)).setText(context.getResources().getString(PatientManagementStrings.patientCountWithLimit, patientcount, 500));
        }else {
            ((TextView) headerview.findViewById(ResourceIds.headerPatientCount)).setText(context.getResources().getQuantityString(PatientManagementPlurals.patientCount, patientcount, patientcount));
        }
        // The back button goes through reset, which hands control to the parent's onBackAction.
        headerview.findViewById(ResourceIds.headerBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.reset();
            }
        });

        return headerview;
    }

    /**
     * Called from the menu and again after each load while the mode is on. It sets a fresh cancel
     * listener each time, which replaces the previous one.
     */
    private void showNfcOverlay() {
        nfcAssignMode = true;
        Button cancelButton = nfcOverlay.findViewById(ResourceIds.nfcCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNfcOverlay();
            }
        });
        nfcOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshing the adapter here also clears the set of assigned ids, so the tag icons disappear
     * when the mode ends.
     */
    private void hideNfcOverlay() {
        nfcAssignMode = false;
        nfcOverlay.setVisibility(View.GONE);
        refreshAdapter();
    }

    /**
     * Returns true on the first patient that did not come from a system list. It drives whether
     * Remove patients stays enabled, and it is false for non-list nodes and empty lists.
     */
    private boolean hasNonSystemPatients() {
        if(patientList != null && patientList.isListNode() && patientList.getPatients().size() != 0) {
            for(PLPatient patient : patientList.getPatients()) {
                if(!patient.getFromSystemList()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forgets every tag assignment made in this session before rebinding, so rows lose their
     * icons.
     */
    private void refreshAdapter() {
        nfcBindListener.clearAssigned();
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void showQuickTaskPicker() {
        // Passes null when no quick tasks are loaded yet. This fragment is the dialog's listener,
        // and its onQuickTasksLoaded stores the result.
        QuickTask[] items = quickTasks == null ? null : (QuickTask[]) quickTasks.toArray();
        QuickTaskDialog.showPicker(this, items, false);
    }

    /*
        Calculate the height of the popup based on the items that populate it
     */
    private int measurePopupHeight(SortMenuAdapter adapter) {
        // Sums each row's natural height, adds padding and caps the total below the fragment's own
        // height. For example, three rows of 100 give 350; with a view height of 300 the cap is
        // 270, so 270 is returned.
        View popupView = null;
        int height = 0;
        FrameLayout view = null;
        int type = 0;
        int padding = 50;

        // UNSPECIFIED specs let each row report its unconstrained size, so the sum is the full
        // content height before capping.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        for(int i = 0; i < adapter.getCount(); ++i) {

            int tempType = adapter.getItemViewType(i);
            // A recycled row view is reused only among rows of the same view type; a type change
            // forces the adapter to create a new view.
            if(tempType != type) {
                type = tempType;
                popupView = null;
            }

            if(view == null) {
                // A throwaway parent gives getView a ViewGroup to inflate against; it is created
                // once and reused for every row.
                view = new FrameLayout(getContext());
            }

            popupView = adapter.getView(i, popupView, view);
            popupView.measure(spec, hSpec);
            height += popupView.getMeasuredHeight();
        }

        height += padding;

        int maxHeight = getView().getHeight() - 30;
        // The view height is 30 or less when the fragment has not been laid out yet; the uncapped
        // sum is then used instead of a zero or negative height.
        if(maxHeight <= 0) {
            maxHeight = height;     // precaution
        }

        return height > maxHeight ? maxHeight : height;
    }

    /**
     * Popup entries built by buildSortItems. They exist only after a tablet menu with quick tasks
     * has been populated, and showSortMenu refreshes their checked states.
     */
    private ArrayList<SortMenuItem> sortItems;
    private SortMenuAdapter sortAdapter;
    private ListPopupWindow sortPopup;


    /*
        Handles the legacy patient list response and displays a patient limit
        dialog according to the number of results returned in the list
     */
    private void handleLegacyResponse(Command<Object, PatientListModel> command) {

        // On error the current list is left untouched and finishLoad is not reached, so the error
        // view stays up.
        if(command.hasError()) {
            showError(command.getError());
            return;
        }

        setPatientList(command.getResponse());
        // Checked after the new list is set, because the limit test reads patientList.
        if(isPatientLimitReached()){
            showPatientLimitDialog();
        }
        finishLoad();
    }

    /*
        Build the sort menu
     */
    private void showSortMenu() {

        // An empty id stands for "no quick task", matching the none entry whose task is null, so
        // that entry is checked whenever no task is active.
        String questId = quickTask != null ? quickTask.getID() : "";

        for(SortMenuItem item : sortItems) {
            if(item.isHeader()) continue;

            SortMenuSelectable selectable = (SortMenuSelectable) item;

            if(selectable.isSortItem()) {

                SortMenuSortItem sortItem = (SortMenuSortItem) selectable;
                // Filters are enum constants, so identity comparison picks out exactly the active
                // sort.
                sortItem.setChecked(sortMethod == sortItem.getFilter());

            } else if (selectable.isMenuAction()) {

                PatientListMenuAction action = (PatientListMenuAction) selectable;
                // Menu actions carry their own active flag, and the checkmark simply mirrors it.
                action.setChecked(action.isActive());

            } else {

                SortMenuQuickTaskItem questItem = (SortMenuQuickTaskItem) selectable;
                QuickTask theQuest = questItem.getQuickTask();
                questItem.setChecked(questId.equals(theQuest != null ? theQuest.getID() : ""));

            }
        }

        // A new popup and adapter are created on every open, sized to the current items.
        showSortPopup();
        sortPopup.show();
        // The popup's list view exists only after show, so the scrollbar setting has to follow it.
        sortPopup.getListView().setScrollbarFadingEnabled(false);
    }

    /*
        Called when the list is empty
     */
    private void showEmptyState() {
        // The adapter is released first, so no rows from the previous list can be rebound behind
        // the empty view.
        clearAdapter();
        showContent();
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getEmptyMessage());
        // the list header is only shown on phones
        if(!DeviceTypes.isTablet()){
            // if the patient limit has been reached
            boolean patientLimitReached = isPatientLimitReached();
            // A new header is appended on each empty-state pass; applyPatientList removes it again
            // when rows appear.
            View headerView = createListHeader(getContext(), patientList, listContainer, this, patientLimitReached);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            headerView.setLayoutParams(params);
            listContainer.addView(headerView, params);
        }
        // The view fragment may offer an action for the empty state. When it does, the action
        // button shows its title and click handler over the empty message.
        PatientListViewFragment.PatientListViewHeader header = listViewFragment.getHeader();
        if (header != null)
        {
            // optional action that may overlay empty message text
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener( header.getClickListener() );
            actionButton.setText(header.getTitle() );
        }
    }

    /*
        Centralized way of handling setting a new internal list
     */
    private void setPatientList(PatientListModel newList) {
        // The adapter's model is swapped along with the field, because setSortMethod throws when
        // the two stop matching.
        patientList = newList;
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            ((PatientRecyclerAdapter) recyclerView.getAdapter()).setModel(patientList);
        }
    }

    /*
        Determines whether to use the recyclerview or show the empty state
     */
    private void applyPatientList(PatientListAdapter callbacks) {
        // Sorting happens before the empty check, so the rows shown are always in sortMethod
        // order.
        if(patientList == null) return;
        patientList.sortPatients(sortMethod, getHaikuApplication().getDateFormatter(), displayMetadata);

        if(patientList.getPatients().isEmpty()) {
            showEmptyState();
            // An empty list still counts as loaded, so the parent's progress is cleared and it is
            // notified.
            setLoading(true);
        }
        else if (!patientList.getPatients().isEmpty()) {

            // The view fragment's adapter is wrapped in a new item adapter when it is not already
            // installed, and the NFC bind listener is attached so rows get their tag icons.
            if(recyclerView.getAdapter() != callbacks) {
                recyclerView.setAdapter(new PatientListItemAdapter(callbacks, getContext()));
                callbacks.setBindListener(nfcBindListener);
            } else {
                ((PatientRecyclerAdapter) recyclerView.getAdapter()).setModel(patientList);
                setPatientList(patientList);
            }

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);

            // Any child past index 1 is taken to be the header appended by showEmptyState, and it
            // is removed once rows are visible; only one such child is removed per call.
            if (listContainer.getChildCount() > 2)
            {
                listContainer.removeViewAt(2);
            }

            finishLoad();
        }

        // Rebuilds the options menu so that onPrepareOptionsMenu sees the new list's counts and
        // editability.
        getFragmentActivity().invalidateOptionsMenu();
    }

    private void setQuickTask(QuickTask newQuickTask) {
        // Choosing a task switches to the quick-task view and next-due sorting, and clearing it
        // returns to the default view with name sorting; either way a full reload follows, because
        // the request carries the task id.
        quickTask = newQuickTask;
        if(quickTask == null) {
            sortMethod = PatientListFilter.ByName;
            listViewClass = getDefaultViewFragmentClass();
            setViewFragment(getViewFragmentClass());
        } else {
            sortMethod = PatientListFilter.ByNextDue;
            listViewClass = QuickTaskPatientListViewFragment.class;
            setViewFragment(getViewFragmentClass());
        }
        refreshPatients();
    }

    private void populateSortMenu(MenuInflater menuInflater, Menu containerMenu) {
        // Every sort submenu resource from getMenuIds is inflated into the one sort item, so later
        // code can find filter items by their menu ids.
        MenuItem sortItem = containerMenu.findItem(ResourceIds.sortMenuItem);
        ArrayList<Integer> ids = this.getMenuIds();
        SubMenu subMenu = sortItem.getSubMenu();

        for (Integer id : ids) {
            menuInflater.inflate(id, subMenu);
        }

        if(DeviceTypes.isTablet()) {
            sortItem.setIcon(Drawables.sortIcon);
            // On tablets with quick tasks, the submenu is hidden and replaced by the popup entry,
            // whose items are built from the titles just inflated.
            if(quickTasks != null && !quickTasks.isEmpty()) {
                sortItem.setVisible(false);
                containerMenu.findItem(ResourceIds.sortPopupMenuItem).setVisible(true);
                buildSortItems(containerMenu);
                return;
            }
        }

        // Makes the sort group exclusive, so checking one filter unchecks the others.
        subMenu.setGroupCheckable(ResourceIds.sortGroup, true, true);
        sortItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Checks are refreshed each time the submenu opens, because the supported filters
                // depend on the current view fragment.
                updateSortMenuChecks(containerMenu);
                // Returning false lets the platform go on to open the submenu.
                return false;
            }
        });
    }

    /*
        Populates the list of sort popup items
     */
    private void buildSortItems(Menu containerMenu) {

        // Builds three sections: sort filters, quick tasks and view actions. Each section appears
        // only when it has entries, except that the sort header is always added.
        sortItems = new ArrayList<>();
        sortItems.add(new SortMenuHeaderItem(getString(PatientManagementStrings.sortHeader)));

        List<PatientListFilter> filters = listViewFragment.getFilters();

        for(PatientListFilter filter : filters) {
            // Titles come from the inflated menu, so this must run after populateSortMenu's
            // inflation; filters with no menu item are left out.
            MenuItem menuItem = containerMenu.findItem(filter.getMenuId());
            if(menuItem == null) {
                continue;
            }

            filters.contains(filter);

            sortItems.add(new SortMenuSortItem(menuItem.getTitle().toString(), filter));
        }

        // Quick tasks are offered only for these two view classes, matched exactly, so subclasses
        // of them do not get the section.
        boolean addQuest = listViewFragment.getClass() == QuickTaskPatientListViewFragment.class || listViewFragment.getClass() == PatientListViewDefaultFragment.class;
        if(quickTasks != null && quickTasks.size() > 0 && addQuest) {
            sortItems.add(new SortMenuHeaderItem(getString(PatientManagementStrings.quickTasksHeader)));
            // The leading entry carries a null task; selecting it goes through setQuickTask(null),
            // which restores the default view.
            sortItems.add(new SortMenuQuickTaskItem(getString(PatientManagementStrings.noQuickTask), null));
            for(QuickTask quest : quickTasks) {
                sortItems.add(new SortMenuQuickTaskItem(quest.getName(), quest));
            }
        }

        // Actions come from the current view fragment, so they change when setQuickTask swaps the
        // view class.
        List<PatientListMenuAction> actions = listViewFragment.getMenuActions();
        if(actions != null && actions.size() > 0) {
            sortItems.add(new SortMenuHeaderItem("Options"));
            for(PatientListMenuAction action : actions) {
                sortItems.add(action);
            }
        }
    }

    private void showSortPopup() {

        if(getView() == null) return;

        sortPopup = new ListPopupWindow(getContext());
        sortAdapter = new SortMenuAdapter(getContext(), sortItems);
        sortPopup.setAdapter(sortAdapter);
        sortPopup.setAnchorView(getView());
        // A horizontal offset of the full anchor width pushes the popup toward the anchor's right
        // edge.
        sortPopup.setHorizontalOffset(getView().getWidth());

        /* verticalOffset: constant that moves popup up by specified number of pixels */
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            sortPopup.setVerticalOffset(-75);
        }
        else {
            sortPopup.setVerticalOffset(-getView().getHeight());
        }

        final int MAX_WIDTH = 900;
        // The width is the view width minus 50, capped at 900. For example, 1200 gives 900 and 600
        // gives 550, and an unmeasured view (width 50 or less) falls back to 900.
        int measuredWidth = getView().getWidth() - 50;
        if(measuredWidth <= 0) {
            measuredWidth = MAX_WIDTH;
        }
        measuredWidth = MAX_WIDTH > measuredWidth ? measuredWidth : MAX_WIDTH;
        sortPopup.setWidth(measuredWidth);
        sortPopup.setHeight(measurePopupHeight(sortAdapter));

        sortPopup.setModal(true);
        sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortMenuItem item = (SortMenuItem) parent.getItemAtPosition(position);
                if(item == null) return;
                // Header rows are not selectable, so taps on them leave the popup open.
                if(item.isHeader()) return;

                sortPopup.dismiss();

                SortMenuSelectable selectable = (SortMenuSelectable) item;
                if(selectable.isSortItem()) {
                    PatientListFilter filter = ((SortMenuSortItem) selectable).getFilter();
                    // The true flag also saves the choice to the server and, outside the
                    // quick-task view, to local storage.
                    setSortMethod(filter, true);
                } else if(selectable.isMenuAction()) {
                    PatientListMenuAction action = (PatientListMenuAction) selectable;
                    // The action's active state is toggled before it is handed to the view
                    // fragment, so the handler sees the new state.
                    action.setActive(!action.isActive());
                    listViewFragment.handleMenuAction(action);
                } else {
                    SortMenuQuickTaskItem questItem = (SortMenuQuickTaskItem) selectable;
                    setQuickTask(questItem.getQuickTask());
                }
            }
        });
    }

    /**
     * Displays a patient limit dialog, indicating that the patient limit has been reached.
     */
    private void showPatientLimitDialog(){
        // Guards against showing the dialog again for every response until a refresh, add or
        // remove resets the flag.
        if(patientLimitShown) {
            return;
        }
        String patientName = AppEnvironment.getInstance().getPatientTerm();
        // The message is filled with the app's term for a patient and the view fragment's load
        // threshold.
        String dialogMessage = getResources().getString(PatientManagementStrings.patientLimitDialogMessage, patientName, listViewFragment.getLoadThreshold());
        DialogFragment limitDialog = (DialogFragment) Fragment.instantiate(getFragmentActivity(), PatientLimitDialog.class.getName(),
                PatientLimitDialog.createArguments(dialogMessage));
        // Shown on the activity's fragment manager, so the dialog is not tied to this fragment's
        // child manager.
        limitDialog.show(getFragmentActivity().getSupportFragmentManager(), null);
        patientLimitShown = true;

    }

    /**
     * Row binder that marks patients given a tag during this NFC session; the set is cleared
     * whenever the overlay closes.
     */
    private static class NfcBindListener implements PatientBindListener {

        private final Set<String> assignedPatientIds = new HashSet<>();

        private void clearAssigned() {
            assignedPatientIds.clear();
        }

        private void addAssigned(String ... assigned) {
            assignedPatientIds.addAll(Arrays.asList(assigned));
        }

        @Override
        public void bindPatient(PatientViewHolder holder, PLPatient patient) {
            ImageView nfcIcon = holder.itemView.findViewById(ResourceIds.nfcAssignedIcon);
            // Visibility is set both ways because view holders are recycled, and a reused row
            // would otherwise keep another patient's icon.
            if(assignedPatientIds.contains(patient.getID())) {
                nfcIcon.setVisibility(View.VISIBLE);
            } else {
                nfcIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records the newly tagged patient and rebinds all rows, so the icon appears at once.
     */
    private void refreshNfcBinding(String patientId) {
        nfcBindListener.addAssigned(patientId);
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private NfcBindListener nfcBindListener;

    protected View nfcOverlay;

    private void finishLoad() {
        // Restores a saved scroll position only once, after data is present, so the position can
        // match real rows.
        if(layoutManagerState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerState);
            layoutManagerState = null;
        }
        // Hands the new node to the view fragment when it still holds a different object; identity
        // is compared, not content.
        if(listViewFragment != null && listViewFragment.getNode() != getPatientList()) {
            listViewFragment.setNode(getPatientList());
        }
        if(listViewFragment != null) {
            // Stops here while the view fragment has no adapter yet. Its later showAdapter call
            // runs applyPatientList, which calls finishLoad again to complete this sequence.
            if(!listViewFragment.hasAdapter()) {
                return;
            }
        }

        getFragmentActivity().invalidateOptionsMenu();
        showContent();
        // Notifies the parent that loading is done, after the content has been made visible.
        setLoading(true);

        if(nfcAssignMode) {
            // Re-shows the overlay after a reload so a reload does not silently leave NFC mode.
            showNfcOverlay();
        }

        if(newlyAddedPatientId != null) {
            // Posted so the scroll runs after the RecyclerView has laid out the new rows.
            recyclerView.post(scrollToSelected);
        }
    }

    /**
     * Layout manager with predictive item animations and a smooth scroll that briefly shows the
     * pressed ripple on the target row.
     */
    protected static class PredictiveLinearLayoutManager extends LinearLayoutManager {

        private Context layoutContext;

        public PredictiveLinearLayoutManager(Context context) {
            super(context);
            layoutContext = context;
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return true;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // The base scroll starts first, and the custom scroller started below replaces it,
            // because starting a smooth scroll stops one that is already running.
            super.smoothScrollToPosition(recyclerView, state, position);

            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(layoutContext) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return PredictiveLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                    super.onTargetFound(targetView, state, action);

                    // Ripple drawables exist only from API 21, so older devices just scroll.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        final Drawable background = targetView.getBackground();
                        if(background instanceof RippleDrawable) {

                            final RippleDrawable rippleDrawable = (RippleDrawable) background;
                            rippleDrawable.setHotspot(targetView.getX(), targetView.getY());
                            rippleDrawable.setVisible(true, true);
                            // Puts the row's ripple into the pressed state at its position, and
                            // the posted runnable returns it to normal two seconds later, so the
                            // row flashes.
                            rippleDrawable.setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled });

                            targetView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rippleDrawable.setState(new int[] { android.R.attr.state_empty });
                                }
                            }, 2000);
                        }
                    }
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Null means the tablet quick tasks have not been loaded; onResume keeps asking until
     * onQuickTasksLoaded fills it, and the list is kept in saved state.
     */
    protected ArrayList<QuickTask> quickTasks;
    private QuickTask quickTask;
    protected TextView emptyText;
    protected Button actionButton;
    protected View emptyView;
    protected FrameLayout listContainer;
    protected RecyclerView recyclerView;
    /**
     * At most one load is in flight: each new request, refresh or pause cancels the previous one,
     * and the new-style response handler clears it.
     */
    protected Command pendingRequest;

    @Override
    public void openPatient(PLPatient patient, OpenPatientSource source) {
        // In NFC mode a tap assigns a tag to the patient instead of opening the chart.
        if(nfcAssignMode) {
            startNfcAssign(patient);
        } else {
            actionListener.onPatientOpened(patient, source);
        }
    }

    public void startNfcAssign(PLPatient patient) {
        // The result comes back through onActivityResult under NFC_ASSIGN_TAG_REQUEST_CODE, with
        // the assigned id read from the "patientId" extra.
        Intent intent = new Intent(getFragmentActivity(), AssignNfcTagActivity.class);
        intent.putExtra("patientId", patient.getID());
        intent.putExtra("patientName", patient.getName());
        startActivityForResult(intent, NFC_ASSIGN_TAG_REQUEST_CODE);
    }

    @Override
    public void refreshPatients() {
        onRefresh();
    }

    public MenuEntry getListMenuEntry() {
        return listViewFragment != null ? listViewFragment.getMenuEntry() : null;
    }

    public PatientRecyclerAdapter getRecyclerAdapter() {
        return (PatientRecyclerAdapter) recyclerView.getAdapter();
    }

    protected void setLoading(boolean loading) {
        // Progress is always cleared, and the parent is told the list is loaded only for true.
        // This needs a parent implementing PatientListParent, which onAttach captures.
        progressListener.clearProgress();
        if(loading) {
            progressListener.notifyLoaded();
        }
    }

    public void setViewFragment(Class<? extends PatientListViewFragment> fragmentClass) {
        // Any view fragment already attached under the tag is dropped along with the installed
        // adapter, so a new instance of the requested class is always created.
        Fragment currentListView = getChildFragmentManager().findFragmentByTag("PATIENT_LIST_VIEW_TAG");
        if(currentListView == null) {
        }
        else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(currentListView);
            transaction.commit();
            listViewFragment = null;
            clearAdapter();
        }

        if(listViewFragment == null) {
            try {
                // Created reflectively from the class, which needs a public no-argument
                // constructor; if that fails, the base PatientListViewFragment is used instead.
                listViewFragment = fragmentClass.newInstance();
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                listViewFragment = new PatientListViewFragment();
            }
            // The fragment gets the current list, which is still null during onCreate; finishLoad
            // later passes it the loaded node through setNode.
            Bundle args = PatientListViewFragment.createArguments(getPatientList());
            listViewFragment.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Added without a container, so the view fragment's own view is not placed into this
            // layout.
            transaction.add(listViewFragment, "PATIENT_LIST_VIEW_TAG");
            transaction.commitNow();
        }
    }

    @Override
    public void applySearchFilter(CharSequence filter) {
        // The filter only becomes the title; rows are not filtered.
        setTitle(filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // The add and remove activities leave the edited list node in this shared edit context,
        // under editPatientId.
        PatientListEditContext context = getEpicSettings().sharedObject(PatientListEditContext.class);
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 100:
                    // After an add, the node edited by the activity replaces the current list, the
                    // new patient's id is kept for scrolling and the list is re-sorted right away.
                    setPatientList(context.removeNode(editPatientId));
                    newlyAddedPatientId = intent.getStringExtra("NewlyAddedPatientID");
                    patientList.sortPatients(sortMethod, getHaikuApplication().getDateFormatter(), displayMetadata);
                    break;

                case 200:
                    setPatientList(context.removeNode(editPatientId));
                    break;

                case NFC_ASSIGN_TAG_REQUEST_CODE:
                    String assignedPatientId = intent.getStringExtra("patientId");
                    // The tagged patient is recorded so its row shows the assigned icon.
                    refreshNfcBinding(assignedPatientId);
                    break;
            }
        }
        else {
            // Even when the activity is cancelled, the node it may have changed is taken back, as
            // long as an edit was started.
            if(editPatientId != null) {
                setPatientList( context.removeNode(editPatientId) );
            }
        }

        editPatientId = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both listeners come from the parent fragment, not the activity; each one stays null if
        // the parent does not implement its interface.
        Fragment parent = getParentFragment();

        if(parent instanceof PatientActionListener) {
            actionListener = (PatientActionListener) parent;
        }
        if(parent instanceof PatientListParent) {
            progressListener = (PatientListParent) parent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list's menu (add, remove, sort) goes into the screen's toolbar.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Arguments must come from createArguments or createLegacyArguments.
        if(args == null) throw new IllegalArgumentException("Arguments cannot be null");

        /* get arguments that were saved via the createArguments(...) methods */
        selectedListId = args.getString("SelectedPatientListIdentifier");
        listViewClass = (Class<? extends PatientListViewFragment>) args.getSerializable("EditPatientListViewFragment");
        quickTask = (QuickTask) args.getSerializable("QuickTaskIdentifier");
        targetDirectory = (PLList) args.getSerializable("LegacyTargetDirectoryInfo");
        legacySettings = (PatientListSettings) args.getSerializable("LegacyPatientListSettings");

        /* get arguments that were saved via the onSaveInstanceState(...) method prior to exiting */

        if(savedInstanceState != null) {
            // Saved values replace those from the arguments. The legacy directory and settings are
            // not saved, so they always come from the arguments.
            selectedListId = savedInstanceState.getString("SelectedPatientListIdentifier");
            editPatientId = savedInstanceState.getString("EditPatientListIdentifier");
            sortMethod = (PatientListFilter) savedInstanceState.getSerializable("CurrentSortMethod");
            quickTask = (QuickTask) savedInstanceState.getSerializable("CurrentQuickTask");
            quickTasks = (ArrayList<QuickTask>) savedInstanceState.getSerializable("QuickTaskTaskMap");
            newlyAddedPatientId = savedInstanceState.getString("NewlyAddedPatientID");
            nfcAssignMode = savedInstanceState.getBoolean("NfcAssignMode");
            nfcBindListener = (NfcBindListener) savedInstanceState.getSerializable("nfcPatientBindListener");
            layoutManagerState = savedInstanceState.getParcelable("RecyclerViewLayoutManagerState");
            listViewClass = (Class<? extends PatientListViewFragment>) savedInstanceState.getSerializable("EditPatientListViewFragment");
            displayMetadata = (PatientListDisplayMetadata) savedInstanceState.getSerializable("PatientListDisplayMetadata");
        } else {
            // The quick-task view always starts with next-due sorting; other views start with the
            // sort last stored on disk.
            if(listViewClass == QuickTaskPatientListViewFragment.class) {
                sortMethod = PatientListFilter.ByNextDue;
            } else {
                sortMethod = PatientListFilter.getValueOnDisc(getHaikuActivity());
            }
            nfcBindListener = new NfcBindListener();
            displayMetadata = new PatientListDisplayMetadata();
        }

        // Runs after listViewClass is settled from arguments or saved state, so the restored view
        // class is used.
        setViewFragment(getViewFragmentClass());

        if(patientList != null && DeviceTypes.isTablet()){
            applySearchFilter(patientList.getItemTitle());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated only once a list exists; onRefresh clears the list, so menus
        // rebuilt during a load stay empty.
        if(patientList != null) {
            inflater.inflate(Menus.patientListMenu, menu);
            populateSortMenu(inflater, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(Layouts.patientListLayout, container, false);
        // The inflated layout goes to setContentView, and the view returned is the one the base
        // class builds, which contains it.
        setContentView(rootLayout);

        listContainer = rootLayout.findViewById(ResourceIds.listContainer);
        emptyView = listContainer.findViewById(ResourceIds.emptyView);
        emptyText = listContainer.findViewById(ResourceIds.emptyText);
        actionButton = listContainer.findViewById(ResourceIds.emptyActionButton);
        recyclerView = listContainer.findViewById(ResourceIds.patientRecyclerView);
        nfcOverlay = rootLayout.findViewById(ResourceIds.nfcOverlay);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(false);

        // Uses the custom layout manager so that scrolling to a newly added patient flashes its
        // row.
        PredictiveLinearLayoutManager layoutManager = new PredictiveLinearLayoutManager(getFragmentActivity());
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the list here means a recreated instance always reloads, rather than showing
        // the old model.
        newlyAddedPatientId = null;
        selectedListId = null;
        patientList = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is released before the views are dropped, and the null view fields make
        // later view access in this fragment fail fast.
        clearAdapter();
        recyclerView = null;
        emptyView = null;
        emptyText = null;
        actionButton = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item ids are checked one after another rather than with else, so each branch runs
        // independently and the filter lookup below runs for every item.
        if(item.getItemId() == ResourceIds.refreshMenuItem) {
            patientLimitShown = false;
            refreshPatients();
        }

        if(item.getItemId() == ResourceIds.sortPopupMenuItem) {
            showSortMenu();
        }

        if(item.getItemId() == ResourceIds.addPatientOption) {
            // At the threshold, Add patient only shows a toast, because onPrepareOptionsMenu greys
            // the title but leaves the item enabled.
            if(patientList.getTotalNumberOfItems() >= listViewFragment.getLoadThreshold()){
                Toast.makeText(getFragmentActivity(), getResources().getString(PatientManagementStrings.patientLimitReachedToast, AppEnvironment.getInstance().getPatientTerm()),
                        Toast.LENGTH_LONG).show();
            }else {
                patientLimitShown = false;
                startAddPatient();
            }
        }

        if(item.getItemId() == ResourceIds.removePatientOption) {
            patientLimitShown = false;
            startRemovePatients();
        }

        if(item.getItemId() == ResourceIds.assignNfcMenuItem) {
            showNfcOverlay();
        }

        // Any menu id that maps to a filter becomes the sort and is saved; ids that map to no
        // filter give null and are ignored.
        PatientListFilter filter = PatientListFilter.fromMenuId(item.getItemId());
        if (filter != null) {
            setSortMethod(filter, true);
            item.setChecked(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the in-flight load so its callback does not reach a paused fragment; onResume
        // reloads.
        if(pendingRequest != null && pendingRequest.isExecuting()) {
            pendingRequest.cancel();
        }
        if(sortPopup != null) sortPopup.dismiss();
        setLoading(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(patientList != null) {
            PatientListFilter f;
            f = PatientListFilter.ByLocation;
            MenuItem item = menu.findItem(f.getMenuId());
            if(item != null) {
                // The location filter is labelled as service unit when the last response asked for
                // that.
                item.setTitle(displayMetadata.showServiceUnit ? PatientManagementStrings.serviceUnitLabel : PatientManagementStrings.locationLabel);
            }

            f = sortMethod;
            item = null;
            if(f != null) {
                item = menu.findItem(f.getMenuId());
            }
            if(item != null) {
                item.setChecked(true);
            }

            MenuItem addPatientItem = menu.findItem(ResourceIds.addPatientOption);
            MenuItem removePatientItem = menu.findItem(ResourceIds.removePatientOption);

            if(addPatientItem != null && removePatientItem != null) {
                // Editing is offered only for editable lists with no quick task active.
                if(patientList.isEditable() && quickTask == null) {
                    addPatientItem.setVisible(true);
                    removePatientItem.setVisible(true);

                    // At the threshold the Add title is greyed by a span but stays tappable, and
                    // onOptionsItemSelected then shows the limit toast.
                    if(patientList.getTotalNumberOfItems() >= listViewFragment.getLoadThreshold()){
                        SpannableString ss = new SpannableString(getResources().getString(PatientManagementStrings.addPatientDisabledTitle));
                        ss.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, ss.length(), 0);
                        menu.findItem(ResourceIds.addPatientOption).setTitle(ss);
                    }
                    // Remove is disabled when there is nothing a user could remove, meaning a node
                    // that is not a list or one holding only system-list patients.
                    if(!patientList.isListNode() || !hasNonSystemPatients()) {
                        menu.findItem(ResourceIds.removePatientOption).setEnabled( false );
                    }
                } else {
                    addPatientItem.setVisible(false);
                    removePatientItem.setVisible(false);
                }
            }

            MenuItem sortOptions = menu.findItem(ResourceIds.sortMenuItem);

            // Sorting is enabled for two or more patients, or whenever quick tasks are loaded,
            // since the menu also switches tasks.
            sortOptions.setEnabled(patientList.getPatients().size() > 1 || quickTasks != null);

            MenuItem nfcItem = menu.findItem(ResourceIds.assignNfcMenuItem);
            if(nfcItem != null) {
                // The NFC item appears only when the security point is Enabled and NFC is on, and
                // it is usable only when there are patients to tag.
                if(getEpicSettings().getAccessibility(HaikuSecurityPoint.AssignNfcTags) == AccessLevel.Enabled
                        && NfcUtils.isNfcEnabled(getContext())) {
                    nfcItem.setVisible(true);
                    nfcItem.setEnabled(!patientList.getPatients().isEmpty());
                }
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRefresh() {
        // The list is cleared before the base refresh, so menu rebuilds and limit checks during
        // the load see no stale data.
        patientList = null;
        super.onRefresh();

        if(pendingRequest != null && pendingRequest.isExecuting()) {
            pendingRequest.cancel();
        }
        if(getFragmentActivity() != null){
            getFragmentActivity().invalidateOptionsMenu();
        }

        showProgressBar();         // clear out previous results (if any)
        setLoading(false);
        // The server capability decides which loader runs; both go through pendingRequest and end
        // in finishLoad.
        if(getEpicSettings().hasCapability(HaikuCapability.E4C_PATIENTLIST_CAPABILITY)) {
            requestPatientList();
        } else {
            requestLegacyPatientList();
        }

        if(nfcAssignMode) {
            showNfcOverlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only with an authenticated connection; otherwise the screen stays as it was.
        if(Connection.isAuthenticated(getEpicConnection())) {
            refreshPatients();
        }

        // Keeps asking for quick tasks on each resume until they arrive.
        if(quickTasks == null) {
            loadQuickTasks();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("SelectedPatientListIdentifier", selectedListId);
        outState.putString("EditPatientListIdentifier", editPatientId);
        outState.putSerializable("CurrentSortMethod", sortMethod);
        outState.putSerializable("CurrentQuickTask", quickTask);
        // Stored as a Serializable, while onCreate reads it back with getString; both work for a
        // String value.
        outState.putSerializable("NewlyAddedPatientID", newlyAddedPatientId);
        outState.putBoolean("NfcAssignMode", nfcAssignMode);
        outState.putSerializable("nfcPatientBindListener", nfcBindListener);
        outState.putSerializable("QuickTaskTaskMap", quickTasks);
        if (getViewFragmentClass() != null) {
            outState.putSerializable("EditPatientListViewFragment", getViewFragmentClass());
        }
        if(recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The scroll position is saved so finishLoad can restore it after the list reloads.
            outState.putParcelable("RecyclerViewLayoutManagerState", recyclerView.getLayoutManager().onSaveInstanceState());
        }
        outState.putSerializable("PatientListDisplayMetadata", displayMetadata);
    }

    public void setSortMethod(PatientListFilter method, boolean updateService) {

        // Assigned first, so even when there is no list to sort yet, the next load's sortPatients
        // uses it.
        sortMethod = method;

        if(updateService)
        {
            //save the setting to the server and on disc
            UpdateUserSettings.UserSetting setting = new UpdateUserSettings.UserSetting();
            setting.setModule("PATIENT_LISTS");
            setting.setSetting("SortBy");
            // The saved setting is keyed by the list key and the view fragment's span count, so
            // this path needs a loaded list.
            setting.setParam2(this.patientList.getListKey());
            setting.setParam3(String.valueOf(listViewFragment.getSpanCount()));
            setting.setValue(method.getValue().toString());

            UserSettingsService service = new UserSettingsService(getEpicConnection());
            service.send(setting, this, null);

            // do not save the sort method for quick task.
            if (getViewFragmentClass() != QuickTaskPatientListViewFragment.class) {
                PatientListFilter.setValueOnDisc(method, getHaikuActivity());
            }
        }

        // An empty or missing list has nothing to re-sort, so the method stops after storing the
        // choice.
        if(patientList == null || patientList.getPatients().size() == 0) return;

        patientList.sortPatients(sortMethod, getHaikuApplication().getDateFormatter(), displayMetadata);

        if(recyclerView != null && recyclerView.getAdapter() != null) {
            // Sorting reorders patientList in place, which is correct only while the adapter shows
            // that same object; a mismatch is treated as a broken invariant.
            if(((PatientRecyclerAdapter) recyclerView.getAdapter()).getModel() != patientList) {
                throw new IllegalStateException("RecyclerView node and patient list node do not match");
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public PatientListModel getPatientList() {
        return patientList;
    }

    @Override
    public final QuickTask getQuickTask() {
        return quickTask;
    }

    public final Class<? extends PatientListViewFragment> getViewFragmentClass() {
        // An unset view class falls back to the device-dependent default.
        return listViewClass == null ? getDefaultViewFragmentClass() : listViewClass;
    }

    public final boolean isViewFragmentReady() {
        // False until a view fragment exists and reports that refresh is enabled.
        return listViewFragment != null && listViewFragment.isRefreshEnabled();
    }

    /**
     * A static callback that receives the fragment as caller, so the callback object itself keeps
     * no reference to the fragment.
     */
    private static final class PatientListDataCallback extends ServiceCallback<GetPatientListData.Request, GetPatientListData.Response, PatientListFragment> {
        @Override
        public void didFinish(PatientListFragment caller, Command<GetPatientListData.Request, GetPatientListData.Response> command) {
            caller.handlePatientListResponse(command);
        }
    }

    public interface PatientActionListener {
        void onPatientMenuAction(PLPatient patient, MenuEntry menuEntry, OpenPatientUriParser.Options options, OpenPatientSource source);

        void onBackAction();

        void onPatientOpened(PLPatient patient, OpenPatientSource source);
    }

    protected void updateSortMenuChecks(Menu menu) {
        // Filters the current view fragment does not support are hidden rather than removed, and
        // the active one is checked.
        List<PatientListFilter> filters = listViewFragment.getFilters();

        for(PatientListFilter filter : PatientListFilter.values()) {
            MenuItem menuItem = menu.findItem(filter.getMenuId());
            if(menuItem != null) {

                menuItem.setVisible(filters.contains(filter));

                if(filter == sortMethod) {
                    menuItem.setChecked(true);
                }
            }
        }
    }

    /**
     * Sort menu resources, inflated in this order into the sort submenu; subclasses can supply
     * other menus.
     */
    protected ArrayList<Integer> getMenuIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(Menus.sortByMenu);
        ids.add(Menus.sortMenu);
        ids.add(Menus.sortOptionsMenu);
        return ids;
    }

    protected Class<? extends PatientListViewFragment> getDefaultViewFragmentClass() {
        // Phones use the base view fragment and tablets use the default-layout variant.
        if(!DeviceTypes.isTablet())
        {
            return PatientListViewFragment.class;
        }
        else
        {
            return PatientListViewDefaultFragment.class;
        }

    }

    @Override
    protected boolean getSupportsRefresh() {
        return true;
    }

    protected String getEmptyMessage() {
        // The empty message is the view fragment's header title, so showEmptyState needs the view
        // fragment.
        return listViewFragment.getHeaderTitle();
    }

    protected void startAddPatient() {
        // The list key is remembered so onActivityResult can take back the edited node; the legacy
        // intent also carries the legacy directory and settings.
        editPatientId = patientList.getListKey();

        if(getEpicSettings().hasCapability(HaikuCapability.E4C_PATIENTLIST_CAPABILITY)) {
            startActivityForResult(AddPatientActivity.newIntent(getFragmentActivity(), getEpicSettings(), patientList), 100);
        } else {
            startActivityForResult(AddPatientActivity.newLegacyIntent(getFragmentActivity(), getEpicSettings(),
                    patientList, targetDirectory, legacySettings), 100);
        }
    }

    protected void startRemovePatients() {
        // The result arrives with request code 200 and replaces the list with the edited node.
        editPatientId = patientList.getListKey();
        startActivityForResult(RemovePatientsActivity.newIntent(getFragmentActivity(), getEpicSettings(), patientList), 200);
    }

    protected GetPatientListData.Request createRequest() {
        return new GetPatientListData.Request(selectedListId, 0);
    }

    /**
     * Hook for subclasses, called before requestPatientList sets the context and task id, so those
     * two fields override anything set here.
     */
    protected void prepareRequest(GetPatientListData.Request request) {

    }

    public void requestLegacyPatientList() {
        // Retrieves the legacy Patient List to display
        boolean isSystemList = (targetDirectory.getNodeType() == PLNodeType.PLNodeSystemList);
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = LegacyPatientListLoader.createCommand(getEpicConnection(), getContext(), targetDirectory,
                legacySettings, isSystemList, this.getHaikuApplication().getDateFormatter());
        // Connection errors are suppressed on the command, so failures reach handleLegacyResponse
        // as command errors.
        pendingRequest.addOptions(ConnectionOption.SuppressConnectionErrors);
        pendingRequest.beginExecute(this, new ServiceCallback<Object, PatientListModel, PatientListFragment>() {
            @Override public void didFinish(PatientListFragment caller, Command<Object, PatientListModel> command) {
                // Runs through the caller passed to the callback, which routes the result into the
                // legacy response handler.
                caller.handleLegacyResponse(command);
            }
        });
    }

    public void requestPatientList() {
        Connection connection = getEpicConnection();
        Command<GetPatientListData.Request, GetPatientListData.Response> command = new Command<>();
        command.setName("Epic.Mobile.PatientManager.GetPatientListData");
        GetPatientListData.Request request = createRequest();
        prepareRequest(request);
        command.setRequest(request);
        command.setResponseClass(GetPatientListData.Response.class);
        command.setConnection(connection);
        // The context value is the view fragment's span count, or 0 before a view fragment exists.
        request.setContext(listViewFragment != null ? listViewFragment.getSpanCount() : 0);
        // The active quick task narrows the server's results; with none, the task id is null.
        request.setTaskLTRid(quickTask != null ? quickTask.getID() : null);
        command.addOption(ConnectionOption.SuppressConnectionErrors);
        // Replaces any earlier request, so only the newest response is handled.
        if(pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = command;
        command.beginExecute(this, new PatientListDataCallback());
    }

    public void loadQuickTasks(){
        // Quick tasks are a tablet-only feature; on phones quickTasks stays null.
        if(!DeviceTypes.isTablet())
        {
            return;
        }
        showQuickTaskPicker();
    }

    @Override
    public void onQuickTasksLoaded(QuickTask[] tasks) {
        // Only the first non-null delivery is kept; later ones still dismiss the dialog and
        // rebuild the menu.
        if (this.quickTasks == null && tasks != null) {
            this.quickTasks = new ArrayList<>(Arrays.asList(tasks));
        }
        QuickTaskDialog.dismiss(this.getFragmentManager());
        this.getFragmentActivity().invalidateOptionsMenu();
    }

    @Override
    public DateFormatter getPhotoSource() {
        return getHaikuApplication().getDateFormatter();
    }

    public void handlePatientListResponse(Command<GetPatientListData.Request, GetPatientListData.Response> command) {
        // Cleared before anything else so that later refreshes and pauses do not cancel a finished
        // command.
        pendingRequest = null;
        if(command.getError() != null) {
            showError(command.getError());
            return;
        }
        else if(command.getResponse() != null) {
            // The list id from the request is stored in the model alongside the response data.
            PatientListModel patientList = new PatientListModel(command.getResponse(), command.getRequest().getListID());
            setPatientList(patientList);
            // The limit dialog is shown only for list nodes, not for other node types.
            if(patientList.isListNode() && isPatientLimitReached()){
                showPatientLimitDialog();
            }

            displayMetadata.showServiceUnit = command.getResponse().getShowServiceUnit();
            // Without the update-service capability, the quick-task view keeps its current sort;
            // otherwise the server's sort wins when positive, and the disk value is used when it
            // is not.
            if(!getEpicSettings().hasCapability(HaikuCapability.UPDATE_SERVICE_CAPABILITY) && this.getViewFragmentClass() == QuickTaskPatientListViewFragment.class && sortMethod != null) {

            } else {
                if (command.getResponse().getSort() > 0) {
                    // A positive sort value that matches no filter falls back to name sorting.
                    sortMethod = EnumUtils.findByValueOrDefault(PatientListFilter.class, command.getResponse().getSort(), PatientListFilter.ByName);
                }
                else {
                    sortMethod = PatientListFilter.getValueOnDisc(getHaikuActivity());
                }
            }

            // The new sortMethod is applied later, when applyPatientList sorts the list before
            // showing it.
            finishLoad();
        }
    }

    @Override
    public void reset(){
        // Back navigation is left to the parent; this needs actionListener, which onDetach clears.
        actionListener.onBackAction();
    }

    @Override
    public void openFlowsheets(PLPatient patient, OpenPatientUriParser.Options options, OpenPatientSource source) {
        actionListener.onPatientMenuAction(patient, MenuEntry.Flowsheets, options, source);
    }

    @Override
    public void openPatientWithMenu(PLPatient patient, MenuEntry menuEntry, OpenPatientUriParser.Options options, OpenPatientSource source) {
        // Like openPatient, NFC mode turns any patient action into tag assignment.
        if(nfcAssignMode) {
            startNfcAssign(patient);
        } else {
            actionListener.onPatientMenuAction(patient, menuEntry, options, source);
        }
    }

    @Override
    public void showAdapter(PatientListAdapter adapter) {
        applyPatientList(adapter);
    }
}
