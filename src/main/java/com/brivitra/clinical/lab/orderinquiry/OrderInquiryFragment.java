/*
 * Loads the lab orders for the hosting activity's patient and encounter, groups them under the
 * specimens they belong to, and lets the user select orders to cancel, redraw, add specimens to,
 * or print labels for. Loading fetches settings first, only when LabHelper has none cached, and
 * then orders; each step is an asynchronous server command whose callback feeds onSettingsLoaded
 * or onOrdersLoaded. Those rebuild specimenList and ordersWithoutSpecimens and hand both to the
 * adapter. Menu actions push a child fragment onto the parent FragmentContainer, and when the
 * child reports back, notifyHostChanged pops it. onStart then sends a pending cancel or redraw,
 * reloads, or skips one reload, according to pendingAction and skipNextRefresh.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionItem;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionListener;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionType;
import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.model.LabUser;
import com.brivitra.clinical.lab.services.GetSettings;
import com.brivitra.clinical.lab.services.LoadOrders;
import com.brivitra.clinical.lab.services.Redraw;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.lab.sharedviews.LabOrderInfoDialog;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.solberen.PatientHolderActivity;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.rover.printerselection.LabRecord;

import app.client.modules.lab.R;
import app.alerts.core.LabDialogs;
import app.alerts.core.LabHelper;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * A fragment for displaying a list of lab orders for the patient's current encounter, and allowing
 * cancel and redraw actions. Orders are refreshed each time the screen is displayed.
 *
 */
public class OrderInquiryFragment extends BaseFragment
        implements SelectionListener, LabOrderInquiryAdapter.OrderInquiryListener,
                   AddonSpecimensFragment.Callbacks, PrintLabelsFragment.PrintLabelsCallbacks
{
    /**
     * Records which reason picker produced a choice, so onStart can send the matching request once
     * the picker has been popped; None means onStart does its normal reload instead.
     */
    private enum PendingAction
    {
        None,
        Cancel,
        Redraw
    }

    /**
     * Set in onAttach from the hosting activity and read by every order and redraw request, so it
     * must be set before any request starts.
     */
    private Patient patient;
    private Encounter encounter;
    /**
     * Null until onCreateView runs; the load callbacks treat null as having no list to fill, and
     * only end the request.
     */
    private LabOrderInquiryAdapter orderAdapter;

    /**
     * Null until onCreateOptionsMenu runs, which is why updateOptionsMenu, beginRequest and
     * finishRequest all check it first.
     */
    private Menu optionsMenu;
    /**
     * Holds the print-labels item; its title carries the count of selected specimens.
     */
    private MenuItem specimensMenuItem;
    private MenuItem redrawMenuItem;
    private MenuItem cancelMenuItem;
    private MenuItem addOnMenuItem;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Orders keyed by ID from the latest load; null before any load and after a failed one, which
     * hides the selection menu items and stops onCreateView from refilling the adapter.
     */
    private HashMap<String, LabOrder> ordersById;

    /**
     * A list of orders not associated with a specimen.
     */
    private ArrayList<LabOrder> ordersWithoutSpecimens;

    /**
     * A list of associated specimens. A specimen is included if it is associated with one or more orders.
     */
    private ArrayList<LabSpecimen> specimenList;

    /**
     * Set by notifyHostChanged(true) so the next onStart keeps the current list instead of
     * reloading; onStart consumes it, and onCreateView and onStop clear it.
     */
    private boolean skipNextRefresh;

    private PendingAction pendingAction = PendingAction.None;
    /**
     * Orders captured when an action menu item is picked and later read by requestRedraw; saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private ArrayList<LabOrder> selectedOrders;
    /**
     * Value of the reason picked in the picker; it is sent as the redraw reason for both redraw
     * and cancel requests.
     */
    private String redrawReason;

    /**
     * Runs from onPrepareOptionsMenu, so every invalidateOptionsMenu call rebuilds it: the Toggle
     * Selection item shows outside selection mode, and Action and Done show inside it.
     */
    private void updateOptionsMenu()
    {
        if (optionsMenu == null)
        {
            return;
        }

        // Closes the menu if it is open, before visibility changes are applied.
        optionsMenu.close();

        MenuItem toggleItem = optionsMenu.findItem(R.id.Lab_Menu_Toggle_Selection);
        MenuItem actionItem = optionsMenu.findItem(R.id.Lab_Menu_Action);
        MenuItem doneItem = optionsMenu.findItem(R.id.Lab_Menu_Done);

        // With no orders loaded, or when the session is read-only, all three selection items are
        // hidden, so selection mode cannot be entered.
        if (ordersById == null || ordersById.isEmpty() || isReadOnly())
        {
            toggleItem.setVisible(false);
            actionItem.setVisible(false);
            doneItem.setVisible(false);
        }
        else
        {
            boolean selectionMode = orderAdapter.isSelectionMode();
            toggleItem.setVisible(!selectionMode);
            actionItem.setVisible(selectionMode);
            doneItem.setVisible(selectionMode);

            // ordersById is only filled after settings have been cached, so updateActionItems can
            // read the lab user from the settings here.
            updateActionItems();
        }
    }

    /**
     * Sets the view state to progress and reloads the list of orders, refreshing settings if necessary.
     */
    @Override
    public void onRefresh()
    {
        // Also reached from the swipe-to-refresh listener set up in onCreateView.
        super.onRefresh();
        reloadData();
    }

    /**
     * Runs only the base refresh and shows progress, without calling reloadData; beginRequest uses
     * it, so calling onRefresh here would start another load.
     */
    private void refreshWithProgress()
    {
        super.onRefresh();
        showProgressBar();
    }

    /**
     * Leaves selection mode and begins loading settings for the lab if they are not loaded yet, otherwise the orders.
     */
    private void reloadData()
    {
        // Leaving selection mode before the item set is replaced also makes updateOptionsMenu show
        // the toggle item again.
        if (orderAdapter.isSelectionMode())
        {
            orderAdapter.toggleSelectionMode();
        }

        // With no cached settings, requestSettings chains into requestOrders on success, so orders
        // are always loaded after settings.
        if (LabHelper.getSettings(this) == null)
        {
            requestSettings();
        }
        else
        {
            requestOrders();
        }
    }

    /**
     * Begins loading orders for the lab.
     */
    private void requestOrders()
    {
        // Shows progress and disables the action menu group until finishRequest runs.
        beginRequest();

        Command<LoadOrders.Request, LoadOrders.Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.LoadOrders");
        command.setRequestClass(LoadOrders.Request.class);
        command.setResponseClass(LoadOrders.Response.class);

        LoadOrders.Request request = command.getRequest();
        // Identifies the patient, encounter and department using the objects taken from the
        // activity in onAttach.
        request.setPatientID(patient.getID());
        request.setPatientDAT(encounter.getDAT());
        request.setPatientDeptID(patient.getServiceUnitID());
        request.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        request.setWorkflowActivity(getWorkflowActivity());

        ServiceRequestTracker.of(command).track("LabLoadOrdersRequest");

        // The callback receives the fragment as bindable and routes every result through it rather
        // than through this.
        command.beginExecute(this, new ServiceCallback<LoadOrders.Request, LoadOrders.Response, OrderInquiryFragment>()
        {
            @Override
            public void didFinish(OrderInquiryFragment bindable, Command<LoadOrders.Request, LoadOrders.Response> command)
            {
                if (!command.hasError())
                {
                    bindable.onOrdersLoaded(command.getResponse());
                }
                else
                {
                    // On failure, onLoadFailed clears ordersById, so the following menu update
                    // hides the selection items.
                    bindable.onLoadFailed(command.getError());
                }

                // Update menu.
                bindable.getActivity().invalidateOptionsMenu();
            }
        });
    }

    /**
     * Begins loading settings for the lab.
     */
    private void requestSettings()
    {
        beginRequest();

        Command<GetSettings.Request, GetSettings.Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.GetSettings");
        command.setRequestClass(GetSettings.Request.class);
        command.setResponseClass(GetSettings.Response.class);

        GetSettings.Request request = command.getRequest();
        // Asks for both the lab settings and the user settings in a single request.
        request.setSettings(true);
        request.setUserSettings(true);
        request.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        request.setWorkflowActivity(getWorkflowActivity());

        ServiceRequestTracker.of(command).track("LabGetSettingsRequest");

        command.beginExecute(this, new ServiceCallback<GetSettings.Request, GetSettings.Response, OrderInquiryFragment>()
        {
            @Override
            public void didFinish(OrderInquiryFragment bindable, Command<GetSettings.Request, GetSettings.Response> command)
            {
                if (!command.hasError())
                {
                    bindable.onSettingsLoaded(command.getResponse());
                }
                else
                {
                    // On a command error the error is shown and no order request follows.
                    bindable.showError(command.getError());
                }
            }
        });
    }

    /**
     * Saves the settings and begins loading orders if the settings were loaded successfully.
     *
     * @param response The server response for the settings request.
     */
    private void onSettingsLoaded(GetSettings.Response response)
    {
        // No adapter means the view was never created; the request is ended without caching the
        // settings.
        if (orderAdapter == null)
        {
            finishRequest();
            return;
        }

        // The response goes to LabDialogs.showMessageFragment whether or not it carries an error.
        LabDialogs.showMessageFragment(response, getString(R.string.AppRed_Lab_Item_Title_OrderInquiry), getChildFragmentManager());
        // A response-level error stops the chain: settings are not cached and orders are not
        // requested.
        if (response.getError() == null)
        {
            // Once settings are cached, later reloadData calls go straight to requestOrders.
            LabHelper.setSettings(this, response.getSettings());
            requestOrders();
        }
        else
        {
            finishRequest();
        }
    }

    /**
     * Shows the load error message and clears the orders to ensure any stale order state is removed.
     *
     * @param error The response error.
     */
    private void onLoadFailed(CommandError error)
    {
        showError(error);
        ordersById = null;
    }

    /**
     * Saves the orders and refreshes the displayed list.
     *
     * @param response The server response for the orders request.
     */
    private void onOrdersLoaded(LoadOrders.Response response)
    {
        if (orderAdapter == null)
        {
            finishRequest();
            return;
        }

        // The request is ended before the lists are rebuilt, so progress hides even if the
        // response holds no orders.
        finishRequest();
        LabDialogs.showMessageFragment(response, getString(R.string.AppRed_Lab_Item_Title_OrderInquiry), getChildFragmentManager());

        // May be null, in which case both lists stay empty and the adapter receives empty groups.
        ordersById = response.getOrders();

        // Specimens are indexed by every external ID because orders refer to them through those
        // IDs; a specimen with IDs A and B can be found under either key.
        HashMap<String, LabSpecimen> specimensById = new HashMap<>();
        HashMap<String, LabSpecimen> specimens = response.getSpecimens();
        if (specimens != null)
        {
            for (String specimenKey : specimens.keySet())
            {
                LabSpecimen specimen = specimens.get(specimenKey);

                for (String id : specimen.getExternalIDs())
                {
                    specimensById.put(id, specimen);
                }

                // Gives each specimen an empty, non-null list before the order loop appends to it,
                // so the associated orders are rebuilt from this response alone.
                if (specimen.getAssociatedOrders() == null)
                {
                    specimen.setAssociatedOrders(new ArrayList<LabOrder>());
                }
                else
                {
                    specimen.getAssociatedOrders().clear();
                }
            }
        }

        // Fresh lists on every load; onCreateView reuses these if the view is rebuilt before the
        // next load finishes.
        specimenList = new ArrayList<>();
        ordersWithoutSpecimens = new ArrayList<>();

        if (ordersById != null)
        {
            // Order the orders so the groups will appear in a consistent order.
            ArrayList<String> orderIds = new ArrayList<>(new TreeSet<>(ordersById.keySet()));
            Collections.sort(orderIds);

            for (String orderId : orderIds)
            {
                LabOrder lo = ordersById.get(orderId);

                // An order with a null specimen-ID list, an empty list, or IDs that match no
                // specimen is put in ordersWithoutSpecimens.
                boolean matched = false;
                if (lo.getSpecimenIDs() != null)
                {
                    // Sorted specimen IDs combined with sorted order IDs make specimenList come
                    // out in the same order on every load with the same data.
                    ArrayList<String> specimenIds = new ArrayList<>(lo.getSpecimenIDs());
                    Collections.sort(specimenIds);

                    for (String id : specimenIds)
                    {
                        LabSpecimen specimen = specimensById.get(id);

                        // Add the specimen to the list if we do not already have it.
                        if (specimen != null && !specimenList.contains(specimen))
                        {
                            specimenList.add(specimen);
                        }

                        // Add this order to the specimen list if we do not already have it.
                        if (specimen != null)
                        {
                            matched = true;
                            // Never null here, because specimensById only holds specimens whose
                            // lists were set up in the loop above.
                            ArrayList<LabOrder> associatedOrders = specimen.getAssociatedOrders();
                            // Prevents a duplicate entry when one order lists two external IDs of
                            // the same specimen.
                            if (!associatedOrders.contains(lo))
                            {
                                associatedOrders.add(lo);
                            }
                        }
                    }
                }

                if (!matched)
                {
                    ordersWithoutSpecimens.add(lo);
                }
            }
        }

        // Example: orders X at 10:00, Y with no time and Z at 09:00 sort to Z, X, Y; two orders
        // with equal times, or both without a time, are ordered by ID.
        Collections.sort(ordersWithoutSpecimens, new Comparator<LabOrder>()
        {
            @Override
            public int compare(LabOrder lhs, LabOrder rhs)
            {
                // Sort by expected draw time, with missing times last, then by ID.
                Date lhsDate = lhs.getExpectedDrawTime();
                Date rhsDate = rhs.getExpectedDrawTime();

                if (lhsDate == null && rhsDate != null)
                {
                    return 1;
                }

                if (lhsDate != null && rhsDate == null)
                {
                    return -1;
                }

                if (lhsDate != null && rhsDate != null)
                {
                    if (lhsDate.before(rhsDate))
                    {
                        return -1;
                    }

                    if (rhsDate.before(lhsDate))
                    {
                        return 1;
                    }
                }

                // Reached when both dates are null or equal.
                return lhs.getID().compareTo(rhs.getID());
            }
        });

        // The adapter receives the ungrouped orders and the specimens, each specimen carrying its
        // associated orders.
        orderAdapter.setItems(ordersWithoutSpecimens, specimenList);
    }

    /**
     * Refreshes the displayed list of specimens if the redraw succeeded.
     *
     * @param response The server response for the redraw request.
     */
    private void onRedrawLoaded(Redraw.Response response)
    {
        if (orderAdapter == null)
        {
            finishRequest();
            return;
        }

        LabDialogs.showMessageFragment(response, getString(R.string.AppRed_Lab_Item_Title_OrderInquiry), getChildFragmentManager());

        // On success the collection is flagged for update and orders are reloaded; requestOrders
        // calls beginRequest again, so progress stays shown. On failure the existing list is kept.
        if (response.isSuccess())
        {
            LabHelper.setCollectionNeedsUpdate(this, true);
            requestOrders();
        }
        else
        {
            finishRequest();
        }
    }

    @Override
    public LabSettings getSettings()
    {
        // May return null until the first settings load has succeeded.
        return LabHelper.getSettings(this);
    }

    @Override
    public boolean getSupportsRefresh()
    {
        return true;
    }

    @Override
    public WorkflowActivity getWorkflowActivity()
    {
        // Sent with every request this fragment makes.
        return WorkflowActivity.OrderInquiry;
    }

    @Override
    public MARSession getMarSession()
    {
        return null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The cast requires the hosting activity to be a RoverPatientActivity; any other context
        // throws ClassCastException.
        PatientHolderActivity activity = (RoverPatientActivity)context;
        patient = activity.getPatient();
        encounter = activity.getEncounter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only selectedOrders is restored; pendingAction and redrawReason start again at their
        // field defaults.
        if (savedInstanceState != null)
        {
            restoreSelection(savedInstanceState);
        }
    }

    /**
     * Sets up the menu bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so later updates can change item visibility and the action group's enabled state.
        optionsMenu = menu;

        inflater.inflate(R.menu.lab_menu_order_inquiry, optionsMenu);

        // Retrieve the menu items that need to be accessed programmatically.
        specimensMenuItem = optionsMenu.findItem(R.id.Lab_Menu_Print_Labels);
        redrawMenuItem = optionsMenu.findItem(R.id.Lab_Menu_Redraw);
        cancelMenuItem = optionsMenu.findItem(R.id.Lab_Menu_Cancel);
        addOnMenuItem = optionsMenu.findItem(R.id.Lab_Menu_Add_On);
    }

    /**
     * Sets up the order list, showing previously loaded orders if there are any.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setTitle(R.string.AppRed_Lab_Item_Title_OrderInquiry);
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.lab_layout_order_inquiry, container, false);
        setContentView(view);

        // A new adapter is built with each view; orders loaded earlier are put back into it, so
        // the list shows before onStart's reload returns.
        orderAdapter = new LabOrderInquiryAdapter(getActivity(), this);

        if (ordersById != null)
        {
            orderAdapter.setItems(ordersWithoutSpecimens, specimenList);
        }

        StickyHeaderLayout layout = (StickyHeaderLayout)view.findViewById(R.id.Lab_OrderInquiry_Layout);
        layout.setHeaderHeight(22);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.Lab_OrderInquiry_List);
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is attached through the sticky header layout rather than set on the
        // RecyclerView directly.
        layout.setAdapter(orderAdapter);

        DividerItemDecoration decor = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(decor);

        recyclerView.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.Lab_Background_Secondary));

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.Lab_OrderInquiry_Swipe_Refresh_Container);
        // Swiping starts this fragment's refresh, then hides the swipe spinner at once, because
        // beginRequest shows its own progress bar.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                OrderInquiryFragment.this.onRefresh();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Cleared so the onStart that follows a newly built view reloads the list.
        skipNextRefresh = false;

        // Returns the base class's view; setContentView has already handed it the inflated layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Swipe refresh is disabled while selecting, since a reload would leave selection mode;
        // Done leaves the swipe state as it is, and every other item re-enables it.
        if (id == R.id.Lab_Menu_Toggle_Selection)
        {
            swipeRefreshLayout.setEnabled(false);
        }
        else if (id != R.id.Lab_Menu_Done)
        {
            swipeRefreshLayout.setEnabled(true);
        }

        // Both items toggle selection mode; invalidating the menu makes updateOptionsMenu swap the
        // visible items.
        if (id == R.id.Lab_Menu_Toggle_Selection || id == R.id.Lab_Menu_Action)
        {
            orderAdapter.toggleSelectionMode();
            getActivity().invalidateOptionsMenu();
            return true;
        }

        if (id == R.id.Lab_Menu_Redraw || id == R.id.Lab_Menu_Add_On ||
            id == R.id.Lab_Menu_Cancel || id == R.id.Lab_Menu_Print_Labels)
        {
            // Selections are read before selection mode is toggled; the orders are kept in the
            // field for requestRedraw.
            selectedOrders = orderAdapter.getSelectedOrders();
            ArrayList<LabSpecimen> selectedSpecimens = orderAdapter.getSelectedSpecimens();
            orderAdapter.toggleSelectionMode();

            if (id == R.id.Lab_Menu_Cancel)
            {
                // The picker reports the chosen reason back through onItemSelected with
                // SelectionType.Cancel.
                Bundle bundle = SelectionListFragment.createArgumentsWithType(LabHelper.getSettings(this).getCancelReasons(),
                                                                              getString(R.string.AppRed_Lab_Title_CancelReason), "", true, false, false, SelectionType.Cancel);
                FragmentContainer container = (FragmentContainer)getParentFragment();
                container.pushFragment(SelectionListFragment.class, bundle, this, 0,
                                                   SelectionListFragment.class.getName(), false, true);
            }
            else if (id == R.id.Lab_Menu_Redraw)
            {
                // The picker reports back through onItemSelected with SelectionType.Redraw.
                Bundle bundle = SelectionListFragment.createArgumentsWithType(LabHelper.getSettings(this).getRedrawReasons(),
                                                                              getString(R.string.AppRed_Lab_Title_RedrawReason), "", true, false, false, SelectionType.Redraw);
                FragmentContainer container = (FragmentContainer)getParentFragment();
                container.pushFragment(SelectionListFragment.class, bundle, this, 0,
                                                   SelectionListFragment.class.getName(), false, true);
            }
            else if (id == R.id.Lab_Menu_Add_On)
            {
                // Only the first selected order is used; updateActionItems enables this item only
                // when exactly one add-on-capable order is selected.
                Bundle bundle = AddonSpecimensFragment.createArguments(selectedOrders.get(0));
                FragmentContainer container = (FragmentContainer)getParentFragment();
                container.pushFragment(AddonSpecimensFragment.class, bundle, this, 0,
                                                   AddonSpecimensFragment.class.getName(), false, true);
            }
            else if (id == R.id.Lab_Menu_Print_Labels)
            {
                // Label printing works on the selected specimens rather than the selected orders.
                Bundle bundle = PrintLabelsFragment.createArguments(selectedSpecimens);
                FragmentContainer container = (FragmentContainer)getParentFragment();
                container.pushFragment(PrintLabelsFragment.class, bundle, this, 0,
                                                   PrintLabelsFragment.class.getName(), false, true);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with showTooltip in onResume, so the tooltip is visible only while the fragment
        // is resumed.
        LabDialogs.hideTooltip(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        updateOptionsMenu();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LabDialogs.showTooltip(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The selected LabOrder objects must be Serializable for the saved state to be written.
        outState.putSerializable("SelectedOrders", selectedOrders);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Example: picking a cancel reason sets Cancel and pops the picker, so this branch sends
        // requestRedraw(true). The flag is cleared first so the request goes out once, and the
        // list reload then comes from onRedrawLoaded.
        if (pendingAction != PendingAction.None)
        {
            boolean cancel = pendingAction == PendingAction.Cancel;
            pendingAction = PendingAction.None;
            requestRedraw(cancel);
        }
        else if (!skipNextRefresh)
        {
            reloadData();
        }
        else
        {
            skipNextRefresh = false;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        skipNextRefresh = false;
    }

    /**
     * Updates the enabled state and text for the action menu items.
     */
    private void updateActionItems()
    {
        // Needs settings to be loaded; runs from updateOptionsMenu and on every adapter selection
        // change.
        LabUser user = LabHelper.getSettings(this).getLabUser();

        // This local list shadows the selectedOrders field, which is left untouched here.
        ArrayList<LabOrder> selectedOrders = orderAdapter.getSelectedOrders();
        ArrayList<LabSpecimen> selectedSpecimens = orderAdapter.getSelectedSpecimens();

        int orderCount = selectedOrders.size();
        int specimenCount = selectedSpecimens.size();
        int addOnCount = 0;
        int redrawCount = 0;
        // Example: three orders selected, two of them redrawable and one add-on capable, give
        // Redraw a count of 2, Cancel a count of 3, and a disabled Add-On, because orderCount is
        // not 1.
        for (LabOrder lo : selectedOrders)
        {
            if (lo.getCanAddOn())
            {
                ++addOnCount;
            }

            if (lo.getCanRedraw())
            {
                ++redrawCount;
            }
        }

        if (specimenCount == 0)
        {
            specimensMenuItem.setTitle(R.string.AppRed_Lab_InquiryMenu_PrintLabels);
            specimensMenuItem.setEnabled(false);
        }
        else
        {
            specimensMenuItem.setTitle(getString(R.string.AppRed_Lab_InquiryMenu_PrintLabels_Format, specimenCount));
            specimensMenuItem.setEnabled(true);
        }

        // Redraw needs at least one redrawable selected order and the lab user's redraw
        // permission.
        if (redrawCount == 0 || !user.canRedraw())
        {
            redrawMenuItem.setTitle(R.string.AppRed_Lab_InquiryMenu_Redraw);
            redrawMenuItem.setEnabled(false);
        }
        else
        {
            redrawMenuItem.setTitle(getString(R.string.AppRed_Lab_InquiryMenu_Redraw_Format, redrawCount));
            redrawMenuItem.setEnabled(true);
        }

        // Cancel uses the same redraw permission, but counts every selected order.
        if (orderCount == 0 || !user.canRedraw())
        {
            cancelMenuItem.setTitle(R.string.AppRed_Lab_InquiryMenu_Cancel);
            cancelMenuItem.setEnabled(false);
        }
        else
        {
            cancelMenuItem.setTitle(getString(R.string.AppRed_Lab_InquiryMenu_Cancel_Format, orderCount));
            cancelMenuItem.setEnabled(true);
        }

        // We can only add-on if a single order is selected.
        if (orderCount != 1 || addOnCount != 1 || !user.canAddon())
        {
            // Reached when orderCount or addOnCount is not exactly 1, or when the user lacks the
            // add-on permission.
            addOnMenuItem.setTitle(R.string.AppRed_Lab_InquiryMenu_AddOn);
            addOnMenuItem.setEnabled(false);
        }
        else
        {
            addOnMenuItem.setTitle(getString(R.string.AppRed_Lab_InquiryMenu_AddOn_Format, addOnCount));
            addOnMenuItem.setEnabled(true);
        }
    }

    @Override
    public void onOrderClicked(LabOrder order)
    {
        String instructions = order.getCollectionInstructions();
        String comment = order.getOrderComment();
        // The info dialog opens only when the instructions or the comment contains non-blank text;
        // otherwise the click does nothing.
        if (!TextHelper.isEmptyOrBlank(instructions, true) || !TextHelper.isEmptyOrBlank(comment, true))
        {
            LabOrderInfoDialog dialog = new LabOrderInfoDialog();
            dialog.setArguments(LabOrderInfoDialog.newArguments(order));
            dialog.show(getFragmentManager(), LabOrderInfoDialog.class.getName());
        }
    }

    @Override
    public void onItemSelected(SelectionItem item, SelectionType type)
    {
        // Any type other than Cancel is treated as Redraw.
        if (type == SelectionType.Cancel)
        {
            pendingAction = PendingAction.Cancel;
        }
        else
        {
            pendingAction = PendingAction.Redraw;
        }
        redrawReason = item.getValue();
        // Pops the picker without setting skipNextRefresh, so the next onStart sends the pending
        // request.
        notifyHostChanged(false);
    }

    @Override
    public void onBackRequested()
    {
        // Backing out of a child keeps the current list, and no request is sent.
        notifyHostChanged(true);
    }

    @Override
    public void onSelectionChanged()
    {
        // Keeps the action item titles and enabled states in step with each selection change.
        updateActionItems();
    }

    public void restoreSelection(Bundle savedInstanceState)
    {
        //noinspection unchecked
        selectedOrders = (ArrayList<LabOrder>)savedInstanceState.getSerializable("SelectedOrders");
    }

    @Override
    public void onSaved()
    {
        // After add-on specimens are saved, the host is popped without skipping, so onStart
        // reloads the orders.
        LabHelper.setCollectionNeedsUpdate(this, true);
        notifyHostChanged(false);
    }

    @Override
    public void onPrinterSelected(LabRecord record)
    {
        // Flags the collection for update, but keeps the current list when returning.
        LabHelper.setCollectionNeedsUpdate(this, true);
        notifyHostChanged(true);
    }

    @Override
    public void onCancelled()
    {
        notifyHostChanged(true);
    }

    @Override
    public void onPrintingFinished()
    {
        notifyHostChanged(true);
    }

    private void beginRequest()
    {
        // Every request path calls this, and finishRequest reverses it.
        refreshWithProgress();

        if (optionsMenu != null)
        {
            optionsMenu.setGroupEnabled(R.id.Lab_Menu_Action_Group, false);
        }
    }

    private void finishRequest()
    {
        showContent();

        if (optionsMenu != null)
        {
            optionsMenu.setGroupEnabled(R.id.Lab_Menu_Action_Group, true);
        }
    }

    /**
     * A single service handles both actions: cancel picks which one, and redrawReason carries the
     * picked reason in either case.
     */
    private void requestRedraw(boolean cancel)
    {
        beginRequest();

        Command<Redraw.Request, Redraw.Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.Redraw");
        command.setRequestClass(Redraw.Request.class);
        command.setResponseClass(Redraw.Response.class);

        Redraw.Request request = command.getRequest();
        request.setPatientID(patient.getID());
        request.setPatientDAT(encounter.getDAT());
        request.setPatientDeptID(patient.getServiceUnitID());
        request.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        request.setWorkflowActivity(getWorkflowActivity());

        ArrayList<String> orderIds = new ArrayList<>();
        // Uses the orders captured in onOptionsItemSelected, or those restored in onCreate.
        for (LabOrder lo : selectedOrders)
        {
            orderIds.add(lo.getID());
        }

        request.setCancel(cancel);
        request.setRedrawReason(redrawReason);
        request.setOrderIDs(orderIds);

        ServiceRequestTracker.of(command).track("LabRedrawRequest");

        command.beginExecute(this, new ServiceCallback<Redraw.Request, Redraw.Response, OrderInquiryFragment>()
        {
            @Override
            public void didFinish(OrderInquiryFragment bindable, Command<Redraw.Request, Redraw.Response> command)
            {
                if (!command.hasError())
                {
                    bindable.onRedrawLoaded(command.getResponse());
                }
                else
                {
                    // On a command error only the request is ended; no reload follows.
                    bindable.finishRequest();
                }
            }
        });
    }

    /**
     * The cast requires the host to be an OrderInquiryHostFragment; goBack true marks the next
     * onStart to skip its reload.
     */
    private void notifyHostChanged(boolean goBack)
    {
        if (goBack)
        {
            skipNextRefresh = true;
        }
        ((OrderInquiryHostFragment)getFragmentHost()).popChildBackStack();
    }

    private boolean isReadOnly()
    {
        // Having no connection counts as read-only; otherwise the encounter or the server can make
        // the session read-only.
        Connection connection = getEpicConnection();
        if (connection == null)
        {
            return true;
        }

        return Encounter.isEncounterReadOnly(encounter) || getEpicConnection().getServerInfo().isReadOnly();
    }
}
