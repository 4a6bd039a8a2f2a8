/*
 * Shows the medication administration list as a tabbed pager, reloads its data from the server and
 * turns the barcode reader on and off around loads, dialogs and lifecycle changes. A reload starts
 * in accept and ends in loadMARFinished. That handler may first fetch releasable blood orders,
 * then handleLoadMarResponse parses the session and may load the configuration, and onMarLoaded
 * builds the tabs and decides whether scanning resumes. Load state and pending scan results live
 * in the MARSession from the fragment host, while currentTab, loadMarFailed and showPendingAdmins
 * survive recreation through the saved instance state. Scanned values go from the listener to
 * barcodeMatching, whose delegate reports completion back here so receiving restarts.
 */
package com.brivitra.clinical.mar.medlist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeScanInterface;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.ViewPager.ViewPagerWithNavigation;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.mar.Listener;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarActionHandler;
import com.brivitra.clinical.mar.MarActionListener;
import com.brivitra.clinical.mar.MarBarcodeMatchHandler;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MenuIds;
import com.brivitra.clinical.mar.SnackbarHelper;
import com.brivitra.clinical.mar.StringIds;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsHost;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsDialog;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsListener;
import com.brivitra.clinical.mar.releasingblood.ReleasableBloodOrder;
import com.brivitra.clinical.mar.releasingblood.ReleasingBloodDialogFragment;
import com.brivitra.clinical.mar.services.GetReleasableBloodOrdersDetails;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.LoadMAR;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.PendingAdmin;
import com.brivitra.clinical.model.mar.devices.MarConfiguration;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.communication.model.HaikuCapability;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MedListFragment extends BaseFragment<Object, MarScreenHost> implements MarScreenHost, MarActionListener,
        BooleanCallback, PendingAdminsHost, MarActionHandler {

    /**
     * Index of the selected tab. It is captured from the pager before loads, messages and pauses,
     * reset to 0 in onMarLoaded when it is out of range, and kept in the saved instance state.
     */
    protected int currentTab = 0;

    protected com.brivitra.clinical.controls.ViewPager.ViewPagerWithNavigation viewPager;
    private CoordinatorLayout coordinatorLayout;

    private MarBarcodeMatchHandler barcodeDelegate;

    /**
     * Assigned while the object is constructed, so an override of createBarcodeListener runs
     * before any subclass fields are assigned.
     */
    private final BarcodeScanInterface barcodeListener = createBarcodeListener();
    /**
     * Set when a load errors or onPause cancels a running load. It makes onResume reload and keeps
     * canStartBarcodeReceiving false until onLoadMarResponse clears it.
     */
    private boolean loadMarFailed;
    /**
     * The last flag passed to accept, reused by onRefresh and onResume reloads. onMarLoaded clears
     * it once it has triggered the pending-changes check.
     */
    private boolean showPendingAdmins;

    protected BarcodeMatcher barcodeMatching;

    protected AlertManager alertDialog;

    /**
     * Orders handed to the releasing dialog. Null until the first blood-order details response
     * arrives.
     */
    private ArrayList<ReleasableBloodOrder> bloodOrdersToRelease;
    private int inactiveBloodOrderCount;
    /**
     * Set when a details response carries no order list. showUnfinishedAdminsDialog checks it
     * before any other case.
     */
    private boolean noBloodOrders = false;
    /**
     * Lookback interval text from the details response. The values "-1" and empty select dedicated
     * messages in showUnfinishedAdminsDialog.
     */
    private String lookback;

    /**
     * Brings the pager's pages back in step with the session's lists. A subclass whose lists may
     * change while it is away (mass immunization) resumes it after super.onResume.
     */
    protected final ListController listController = new ListController();

    protected final class ListController {
        /**
         * Asks the pager again for its pages once the MAR is loaded and no load is running; does
         * nothing before the pages are set up.
         */
        public void resume() {
            if (viewPager != null && viewPager.hasPageProvider() && !getSession().isRunningLoadMAR()
                    && getSession().isMARAlreadyLoaded()) {
                viewPager.refreshPages();
            }
        }
    }

    /**
     * Shows its snackbar inside coordinatorLayout whenever attachCoordinatorLayout runs and
     * dismisses it in onPause.
     */
    private SnackbarHelper pendingScanHandler = new SnackbarHelper(this);

    /**
     * Handles the OK button of the blood alert, closing any open releasing dialog and reloading
     * with the pending-admins flag set to true.
     */
    private void onBloodAlertConfirmed(DialogInterface dialogInterface, int i) {
        dismissReleasingDialog(true);
    }

    /**
     * A reload only happens when a releasing dialog is actually found. notify becomes the
     * showPendingAdmins argument of that reload.
     */
    private void dismissReleasingDialog(boolean notify) {
        ReleasingBloodDialogFragment releasingDialog = findReleasingBloodFragment();
        if (releasingDialog != null) {
            releasingDialog.dismiss();
            reloadMar(notify);
        }
    }

    /**
     * Every call reads the session's current lists, so the tab count, overdue markers and titles
     * follow the most recently parsed response. A position indexes straight into getLists().
     */
    private final ViewPagerWithNavigation.PageProvider pagerAdapter = new ViewPagerWithNavigation.PageProvider() {
        @Override
        public int getCount() {
            return getSession().getMarView().getLists().size();
        }

        @Override
        public boolean isOverdue(int position) {
            return getSession().getMarView().getLists().get(position).getTab().getContainsOverdueMeds();
        }

        @Override
        public Fragment getItem(int position) {
            return createTabFragment(position);
        }

        @Override
        public boolean hasSpecialIcon(int position) {
            return getSession().getMarView().getLists().get(position).getTab().getIconID() == 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getSession().getMarView().getLists().get(position).getTab().getAbbreviation();
        }
    };

    /**
     * Does nothing once the view is destroyed. Setting up the pager again rebuilds its pages,
     * restores currentTab, reveals the pager hidden in onCreateView and reattaches the snackbar.
     */
    private void populateTabs() {
        if (viewPager != null) {
            viewPager.setup(pagerAdapter, getChildFragmentManager());
            viewPager.setCurrentItem(currentTab);
            viewPager.setVisibility(View.VISIBLE);
            attachCoordinatorLayout();
            showContent();
        }
    }

    /**
     * Looks the dialog up by its tag in the child manager, which is where showReleasingBloodDialog
     * adds it. Returns null when it is not showing.
     */
    private ReleasingBloodDialogFragment findReleasingBloodFragment() {
        return (ReleasingBloodDialogFragment) getChildFragmentManager().findFragmentByTag(ReleasingBloodDialogFragment.Companion.getTAG());
    }

    /**
     * An order counts as inactive when it has a non-empty inactive reason. For example, reasons of
     * empty, null and some text give a count of 1. A null list gives 0.
     */
    private int countInactiveOrders(ArrayList<ReleasableBloodOrder> bloodOrders) {
        if (bloodOrders == null) {
            return 0;
        }

        int inactiveOrders = 0;

        for (ReleasableBloodOrder bloodOrder : bloodOrders) {
            if (!TextUtils.isEmpty(bloodOrder.getInactiveReason())) {
                inactiveOrders++;
            }
        }

        return inactiveOrders;
    }

    /**
     * The warning text is shown only when the request was not a subsequent log-in. The failure
     * flag is cleared after handling, then dismiss forwards to the host.
     */
    private void onLoadMarResponse(Command<LoadMAR.Request, LoadMAR.Response> command) {
        handleLoadMarResponse(command.getResponse(), !command.getRequest().getSubsequentLogIn());
        loadMarFailed = false;

        dismiss();
    }

    /**
     * Parses the response into the session and passes the interruption duration to the activity,
     * which must be a RoverPatientActivity or the cast throws. It queues any warning text, then
     * reaches onMarLoaded either directly or after an asynchronous configuration load.
     */
    private void handleLoadMarResponse(LoadMAR.Response loadMARResponse, boolean displayWarningMessage) {
        getSession().parseLoadMARResponse(loadMARResponse);
        RoverPatientActivity activity = (RoverPatientActivity) getActivity();

        activity.setInterruptionDuration(getSession().getPatientSettings().getInterruptionDuration());
        if (!TextUtils.isEmpty(loadMARResponse.getWarningMessage())) {
            // Replaces any earlier manager in alertDialog, so later dismissAlerts calls from this
            // class reach only this newest one.
            alertDialog = new AlertManager(getHaikuActivity(), null);
            TextAlert textAlert = new TextAlert(getActivity(), loadMARResponse.getWarningMessage(), "");
            alertDialog.enqueueAlert(textAlert);
        }

        // Because of short-circuiting, loadMarConfiguration is evaluated only while the session
        // has no configuration yet.
        if (getSession().getConfiguration() == null && getSession().loadMarConfiguration(getEpicConnection())) {
            MarConfiguration.Request configurationRequest = new MarConfiguration.Request();

            configurationRequest.setPatientID(getSession().getPatient().getID());
            configurationRequest.setPatientDAT(Encounter.getDAT(getSession().getEncounter()));

            (new Command<>(getEpicConnection(), "Epic.Mobile.MAR.LoadMARConfiguration", configurationRequest, MarConfiguration.Response.class)).
                    beginExecute(this, new ServiceCallback<MarConfiguration.Request, MarConfiguration.Response, MedListFragment>() {
                        @Override
                        public void didFinish(MedListFragment host, Command<MarConfiguration.Request, MarConfiguration.Response> command) {
                            // On error the configuration stays null, so the next load tries again.
                            // onMarLoaded still runs so the list is shown either way.
                            if (!command.hasError()) {
                                host.getSession().setConfiguration(new MarConfiguration(command.getResponse().getSettings()));
                            }

                            // Uses the host handed back by the callback rather than the captured
                            // outer instance.
                            host.onMarLoaded(displayWarningMessage);
                        }
                    });
        } else {
            onMarLoaded(displayWarningMessage);
        }
    }

    /**
     * A null list is replaced by an empty one and sets noBloodOrders, which a list clears. Any
     * open releasing dialog is closed before its data is swapped, and the inactive count is
     * recomputed from the new list.
     */
    private void setBloodOrders(ArrayList<ReleasableBloodOrder> bloodOrdersToRelease, String lookback) {
        noBloodOrders = bloodOrdersToRelease == null;
        if (bloodOrdersToRelease == null) {
            bloodOrdersToRelease = new ArrayList<>();
        }

        dismissReleasingDialog(false);
        this.bloodOrdersToRelease = bloodOrdersToRelease;
        inactiveBloodOrderCount = countInactiveOrders(bloodOrdersToRelease);
        this.lookback = lookback;
    }

    /**
     * Replays a scan stored in the session as a successful match through the delegate. A true
     * result tells callers to skip their own scan start, because the delegate's completion
     * listener restarts receiving.
     */
    private boolean handlePendingScanResult() {
        if (getSession().hasPendingScanResult()) {
            ScanResult result = getSession().popPendingScanResult();
            barcodeDelegate.barcodeMatched(BarcodeScanningDelegateReturnCode.Success, result.getResultType(), result);
            return true;
        }
        return false;
    }

    /**
     * Scanning may start only when the pending-admins dialog is absent, the last load did not
     * fail, no load is running, the MAR has been loaded and this fragment is resumed.
     */
    private boolean canStartBarcodeReceiving() {
        FragmentManager manager = getFragmentManager();
        return manager.findFragmentByTag(PendingAdminsDialog.tag) == null && !loadMarFailed && !getSession().isRunningLoadMAR() &&
                getSession().isMARAlreadyLoaded() && isResumed();
    }

    private void attachCoordinatorLayout() {
        pendingScanHandler.showSnackbar(coordinatorLayout);
    }

    /**
     * Uses this class's name as the message tag.
     */
    public void pauseForSelf() {
        showMessage(getClass().getName());
    }

    public void startBarcodeIfAllowed() {
        if (canStartBarcodeReceiving()) {
            BarcodeReader.startReceivingBarcodes(barcodeListener);
        }
    }

    /**
     * Stops scanning and shows progress before handing off to the host, then records the tab. The
     * pager must already exist, since viewPager is dereferenced without a check.
     */
    @Override
    public void showMessage(String tag) {
        BarcodeReader.stopReceivingBarcodes();

        showProgressBar();
        getFragmentHost().showMessage(tag);
        currentTab = viewPager.getCurrentItem();
    }


    @Override
    public boolean hasPendingChanges() {
        return getFragmentHost().hasPendingChanges();
    }

    /**
     * Picks the text in this order: no blood orders, then a cart that still holds admins, then the
     * lookback case. For example, lookback "-1" gives the default message, an empty lookback gives
     * the no-lookback message, and "24" is formatted into the general message.
     */
    void showUnfinishedAdminsDialog() {
        String title;
        String message;
        AlertDialog.Builder builder;
        if (noBloodOrders) {
            title = getString(StringIds.blood_orders_unavailable_title);
            message = getString(StringIds.blood_orders_unavailable_message);
        } else if (!getSession().getCart().getAdmins().isEmpty()) {
            title = getString(StringIds.release_blocked_title);
            message = getString(StringIds.release_blocked_message);
        } else {
            String displayInterval = lookback;

            title = getString(StringIds.no_releasable_blood_title);
            message = getString(StringIds.no_releasable_blood_message, displayInterval);
            if (displayInterval.equals("-1")) {
                message = getString(StringIds.no_releasable_blood_default_message);
            } else if (displayInterval.length() == 0) {
                message = getString(StringIds.no_releasable_blood_no_lookback_message);
            }
        }
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        Context context = activity;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onBloodAlertConfirmed(dialogInterface, i);
            }
        });

        // Touching outside does not close the dialog, so OK, which runs onBloodAlertConfirmed, is
        // the only button offered.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Title used by loadMARFinished when showing a load error. Subclasses may override it.
     */
    protected CharSequence getTitleText() {
        return getString(StringIds.mar_load_error_title);
    }


    @Override
    public boolean isActionEnabled() {
        return getSession().shouldShowPendingAdmins();
    }


    /**
     * On each scan the reader is stopped so no second value arrives during matching. Queued alerts
     * are dismissed and progress is shown before the value goes to barcodeMatching, and the
     * delegate listener set in onActivityCreated hides progress and restarts reading afterwards.
     */
    protected BarcodeScanInterface createBarcodeListener() {
        return new ScanHost() {
            @Override
            public Fragment getHostFragment() {
                return MedListFragment.this;
            }

            @Override
            public ButtonType getButtonType() {
                return ButtonType.Floating;
            }

            @Override
            public void barcodeReceived(String aValue) {
                BarcodeReader.stopReceivingBarcodes();
                if (alertDialog != null) {
                    alertDialog.dismissAll();
                }
                showProgressDialog(getString(StringIds.matching_barcode), false);
                barcodeMatching.scanBarcode(aValue, BarcodeMatchingType.ALL);
            }
        };
    }

    protected int getPendingAdminsMessageId() {
        return StringIds.pending_admins_refresh_message;
    }

    /**
     * Called by the pager's getItem for each tab position.
     */
    protected Fragment createTabFragment(int position) {
        return MedListTabFragment.newInstance(position);
    }


    @Override
    public void setListener(PendingAdminsListener listener) {
        getFragmentHost().setListener(listener);
    }

    int getInactiveBloodOrderCount() {
        return inactiveBloodOrderCount;
    }

    /**
     * Only has an effect while resumed: it retries scanning under the usual conditions and
     * reattaches the snackbar.
     */
    @Override
    public void cancelSelection() {
        if (isResumed()) {
            startBarcodeIfAllowed();
            attachCoordinatorLayout();
        }
    }

    /**
     * Sums total minus released units over active orders only. For example, active orders of 4
     * total with 1 released and 2 total with 2 released, plus an inactive order of 3 total, give 3
     * + 0 = 3.
     */
    int getUnitsRemainingToRelease() {
        if (bloodOrdersToRelease == null) {
            return 0;
        }

        int unitsRemaining = 0;

        for (ReleasableBloodOrder bloodOrder : bloodOrdersToRelease) {
            if (TextUtils.isEmpty(bloodOrder.getInactiveReason())) {
                unitsRemaining += bloodOrder.getTotalUnits() - bloodOrder.getUnitsReleased();
            }
        }

        return unitsRemaining;
    }

    protected int getRefreshLabelId() {
        return StringIds.refresh;
    }

    /**
     * The isAdded check excludes a fragment found by tag that is not currently attached.
     */
    boolean isReleasingDialogShown() {
        Fragment fragment = findReleasingBloodFragment();
        return fragment != null && fragment.isAdded();
    }

    @Override
    public void onSaveRequested() {
        showMarList();
    }

    /**
     * Ignored while a releasing dialog is already showing. An empty cart opens the releasing
     * dialog; otherwise showUnfinishedAdminsDialog chooses its text.
     */
    void onBloodReleaseClicked() {
        if (!isReleasingDialogShown()) {
            if (getSession().getCart().getAdmins().isEmpty()) {
                showReleasingBloodDialog();
            } else {
                showUnfinishedAdminsDialog();
            }
        }

    }

    @Override
    public String getActionLabel() {
        return requireContext().getString(StringIds.pending_admins_action);
    }

    /**
     * The returned admins are not used here; only the snackbar is reattached.
     */
    @Override
    public void returnSelectedAdmins(ArrayList<PendingAdmin> medications) {
        attachCoordinatorLayout();
    }


    /**
     * Requires the fragment host to be a MARHostFragment, or the cast throws.
     */
    protected MarBarcodeMatchHandler createBarcodeDelegate() {
        return new MarBarcodeMatchHandler<>((MARHostFragment) getFragmentHost(), null, getSession());
    }

    /**
     * Marks the MAR as loaded and clamps the tab; for example, currentTab 5 with a response of 3
     * lists becomes 0. It rebuilds the tabs and menu, then returns early when a pending scan is
     * replayed or the host has scanning enabled.
     */
    protected void onMarLoaded(boolean displayWarningMessage) {
        getSession().setMARAlreadyLoaded(true);

        if (currentTab >= pagerAdapter.getCount()) {
            currentTab = 0;
        }

        populateTabs();
        getActivity().invalidateOptionsMenu();

        if (handlePendingScanResult()) {
            return;
        }

        if (getFragmentHost().isScanEnabled()) {
            return;
        }

        boolean hasPendingChanges = false;
        // The host's pending changes are checked only when the warning display was requested and
        // pending sessions exist, or when the stored flag asks for it. The flag is consumed here.
        if ((displayWarningMessage && getSession().getPendingSessions() != null) || showPendingAdmins) {
            showPendingAdmins = false;
            hasPendingChanges = getFragmentHost().hasPendingChanges();
        }

        // Scanning restarts only when no pending changes were found and the fragment is still
        // resumed.
        if (!hasPendingChanges && isResumed()) {
            BarcodeReader.startReceivingBarcodes(barcodeListener);
        }
    }

    @Override
    public void onActionClick(View view) {
        // Stops scanning while the host holds pending changes; otherwise the reader is left as it
        // is.
        if (getFragmentHost().hasPendingChanges()) {
            BarcodeReader.stopReceivingBarcodes();
        }
    }

    /**
     * Handles the finished load started in accept and clears the running flag first. On success
     * with blood releasing enabled, onLoadMarResponse waits until the blood-order details arrive.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.LoadMAR")
    private void loadMARFinished(final Command<LoadMAR.Request, LoadMAR.Response> command) {
        getSession().setRunningLoadMAR(false);
        if (!command.hasError()) {
            if (getSession().isBlood()) {
                getSession().parseLoadMARResponse(command.getResponse());
            }
            if (isBloodReleasingEnabled()) {
                GetReleasableBloodOrdersDetails.getReleasableBloodOrdersDetails(this, getEpicConnection(), getSession().getEncounter().getDAT(), getSession().getPatient().getID(), new ServiceCallback<GetReleasableBloodOrdersDetails.Request, GetReleasableBloodOrdersDetails.Response, MedListFragment>() {
                    @Override
                    public void didFinish(MedListFragment frag, Command<GetReleasableBloodOrdersDetails.Request, GetReleasableBloodOrdersDetails.Response> detailsCommand) {
                        if (detailsCommand.hasError()) {
                            frag.setBloodOrders(null, null);
                        } else {
                            frag.setBloodOrders(detailsCommand.getResponse().getBloodOrdersToRelease(), detailsCommand.getResponse().getLookback());
                        }
                        frag.onLoadMarResponse(command);
                    }
                });
            } else {
                onLoadMarResponse(command);
            }
        } else {
            // Marks the failure so onResume reloads and scanning stays blocked, and discards any
            // pending scan so it is not replayed against stale data.
            loadMarFailed = true;
            showError(getTitleText(), command.getError());
            getSession().popPendingScanResult();
        }

        // Runs right away on every outcome, before the asynchronous details callback has finished.
        getFragmentHost().clearSelection();
        requireActivity().invalidateOptionsMenu();
    }


    /**
     * Delegates to accept and drops whether a load actually started.
     */
    public void reloadMar(boolean showPendingAdmins) {
        accept(showPendingAdmins);
    }

    /**
     * Requires a blood session, the server capability and the releasing feature not being disabled
     * in system settings.
     */
    public boolean isBloodReleasingEnabled() {
        return getSession().isBlood() && getEpicSettings().hasCapability(HaikuCapability.ROVER_RELEASING_BLOOD) &&
                !getSession().getSystemSettings().getDisableReleasingBloodOrders();
    }

    @Override
    public MARSession getSession() {
        return getFragmentHost().getSession();
    }


    /**
     * Passes the current orders as a Serializable argument and adds the dialog under the tag that
     * findReleasingBloodFragment searches for.
     */
    void showReleasingBloodDialog() {
        ReleasingBloodDialogFragment dialog = new ReleasingBloodDialogFragment();

        Bundle arguments = new Bundle();
        ReleasingBloodDialogFragment.Companion companion = ReleasingBloodDialogFragment.Companion;
        arguments.putSerializable(ReleasingBloodDialogFragment.BLOOD_ORDERS_KEY, bloodOrdersToRelease);
        dialog.setArguments(arguments);
        dialog.show(getChildFragmentManager(), companion.getTAG());
    }

    @Override
    public boolean isLoaded() {
        return getFragmentHost().isLoaded();
    }

    @Override
    public void refresh() {
        getFragmentHost().refresh();
    }

    @Override
    public BarcodeMatcher createBarcodeMatcher(BarcodeMatchingCaller caller) {
        return getFragmentHost().createBarcodeMatcher(caller);
    }

    @Override
    public void clearSelection() {
        getFragmentHost().clearSelection();
    }


    /*                           FRAGMENT LIFECYCLE EVENTS                              */


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host activity must implement IRoverContext, or an IllegalStateException is thrown.
        // The delegate's completion listener hides progress and restarts scanning, and the matcher
        // is built around that delegate.
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (!(activity instanceof IRoverContext))
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + IRoverContext.class.getSimpleName());

        barcodeDelegate = createBarcodeDelegate();
        barcodeDelegate.addListener(new Listener() {
            @Override
            public void onComplete() {
                hideProgressDialog();
                startBarcodeIfAllowed();
            }
        });
        barcodeMatching = this.createBarcodeMatcher(barcodeDelegate);
    }


    /**
     * Restores the three fields saved by onSaveInstanceState, using the same keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("MedListFragment.current_tab");
            loadMarFailed = savedInstanceState.getBoolean("MedListFragment.lastLoadMarRequestFailed");
            showPendingAdmins = savedInstanceState.getBoolean("MedListFragment.shouldShowPendingAdmins");
        }
    }


    /**
     * Adds no items while the host reports that it is loaded. Otherwise pause-for-self is hidden
     * when the cart is empty, patient pendings is shown only once the MAR is loaded and should
     * show them, and its title depends on the server's reported version.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getFragmentHost().isLoaded()) {
            return;
        }

        inflater.inflate(MenuIds.med_list, menu);

        MenuItemWrapper refreshMenuItem = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_refresh));
        refreshMenuItem.setTitleRes(getRefreshLabelId());

        //Hide the Pause for Self option if there are no pending meds.
        final boolean hasPendingSelfAdmins = !getSession().getCart().getAdmins().isEmpty();

        if (!hasPendingSelfAdmins) {
            MenuItemWrapper pauseForSelfItem = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_pause_for_self));
            pauseForSelfItem.setItemVisible(false);
        }

        MenuItemWrapper patientPendingsItem = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_patient_pendings));

        if (getSession().isMARAlreadyLoaded() && getSession().shouldShowPendingAdmins()) {
            patientPendingsItem.setItemVisible(true);
        }

        if (getEpicConnection().getServerInfo().versionIsAtLeast("8.2")) {
            patientPendingsItem.setTitleRes(StringIds.patient_pendings);
        } else {
            patientPendingsItem.setTitleRes(StringIds.patient_pendings_legacy);
        }

        MenuItemWrapper pauseForSelfItem = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_pause_for_self));
        pauseForSelfItem.setTitleColor(MarColorIds.menu_highlight, requireActivity());
    }


    /**
     * Builds the layout in code: the pager above the footer, the footer along the bottom, and a
     * coordinator layout above the footer to hold snackbars. The pager stays invisible until
     * populateTabs, and the built layout is handed to the base class through setContentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new com.brivitra.clinical.controls.ViewPager.ViewPagerWithNavigation(getActivity());
        setHasOptionsMenu(true);
        viewPager.setVisibility(View.INVISIBLE);
        RelativeLayout rl = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        newParams.addRule(RelativeLayout.ABOVE, MarIds.footer);
        rl.addView(viewPager, newParams);

        //Get the page host footer layout.
        LayoutInflater inf = LayoutInflater.from(getActivity());
        FrameLayout navigationLayout = (FrameLayout) inf.inflate(MarLayouts.page_host_footer, rl, false);
        RelativeLayout.LayoutParams navigationParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        navigationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(navigationLayout, navigationParams);

        coordinatorLayout = new CoordinatorLayout(getContext());
        RelativeLayout.LayoutParams coordinatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coordinatorLayoutParams.addRule(RelativeLayout.ABOVE, MarIds.footer);
        rl.addView(coordinatorLayout, coordinatorLayoutParams);

        setContentView(rl);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Detaches the adapter and fragment manager from the pager before dropping it. The null
     * viewPager then makes populateTabs and the tab capture in accept skip their work.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        coordinatorLayout = null;
        viewPager.setup(null, null);
        viewPager = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MarIds.menu_refresh) {
            onRefresh();
            return true;
        } else if (item.getItemId() == MarIds.menu_pause_for_self) {
            pauseForSelf();
            return true;
        } else if (item.getItemId() == MarIds.menu_patient_pendings) {
            // The event is consumed either way; scanning only stops when the host holds pending
            // changes.
            if (getFragmentHost().hasPendingChanges()) {
                BarcodeReader.stopReceivingBarcodes();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Cancels a running load and marks it failed, so onResume starts a new one.
        if (getSession().isRunningLoadMAR()) {
            getCommandCollection().cancelAll();
            getSession().setRunningLoadMAR(false);
            loadMarFailed = true;
        }

        BarcodeReader.stopReceivingBarcodes();

        if (viewPager != null) {
            currentTab = viewPager.getCurrentItem();
        }

        if (barcodeDelegate != null) {
            barcodeDelegate.dismissAlerts();
        }

        if (alertDialog != null) {
            alertDialog.dismissAll();
        }

        // Closes the dialog through dismissReleasingDialog, which also calls reloadMar with false.
        if (isReleasingDialogShown()) {
            dismissReleasingDialog(false);
        }

        pendingScanHandler.dismissSnackbar();
    }


    @Override
    protected void onRefresh() {
        // Reuses the stored pending-admins flag from the last accept.
        accept(showPendingAdmins);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The matcher is rebuilt from the host on every resume.
        barcodeMatching = getFragmentHost().createBarcodeMatcher(barcodeDelegate);

        if (!getSession().isRunningLoadMAR()) {
            // With no load running, a failed or never-completed load triggers a reload. Otherwise
            // a pending scan is replayed, or scanning restarts, the tabs are rebuilt and the host
            // is refreshed.
            if (loadMarFailed || !getSession().isMARAlreadyLoaded()) {
                accept(showPendingAdmins);
            } else if (!handlePendingScanResult()) {
                startBarcodeIfAllowed();
                populateTabs();
                getFragmentHost().refresh();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("MedListFragment.current_tab", currentTab);
        outState.putBoolean("MedListFragment.lastLoadMarRequestFailed", loadMarFailed);
        outState.putBoolean("MedListFragment.shouldShowPendingAdmins", showPendingAdmins);
    }


    /**
     * Records the flag and tab first. A cart holding admins blocks the reload and shows an alert
     * instead. Returns true only when a load actually started.
     */
    @Override
    public boolean accept(boolean showPendingAdmins) {
        boolean runMAR = false;
        this.showPendingAdmins = showPendingAdmins;
        if (viewPager != null) {
            currentTab = viewPager.getCurrentItem();
        }
        if (getSession().getCart().getAdmins().isEmpty()) {
            FragmentManager manager = getFragmentManager();
            if (!getSession().isRunningLoadMAR() && manager.findFragmentByTag(PendingAdminsDialog.tag) == null) {
                // The running flag is set before the request goes out, so repeated calls skip.
                // loadMARFinished or onPause clears it again.
                getSession().setRunningLoadMAR(true);
                runMAR = true;
                super.onRefresh();
                showProgressBar();
                BarcodeReader.stopReceivingBarcodes();
                requireActivity().invalidateOptionsMenu();
                LoadMAR.loadMAR(getEpicConnection(), getSession().getMarState(), getSession().isMARAlreadyLoaded(), true, this);
            }
        } else {
            // The alert's callback ignores the result, so the alert only informs the user.
            alertDialog = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult arg0, AlertModel arg1, List<AlertModel> arg2) {
                }
            });
            TextAlert textAlert = new TextAlert(getActivity(), getPendingAdminsMessageId(), StringIds.pending_admins_refresh_title);
            alertDialog.enqueueAlert(textAlert);
        }
        return runMAR;
    }


    @Override
    public void onItemAction(ListItem item, int action) {
        getFragmentHost().onItemAction(item, action);
    }

    @Override
    public boolean isScanEnabled() {
        return getFragmentHost().isScanEnabled();
    }

    @Override
    public void dismiss() {
        getFragmentHost().dismiss();
    }

    /**
     * Starts the reader directly, without the checks in canStartBarcodeReceiving, then rebuilds
     * the tabs and menu. onSaveRequested reaches this path.
     */
    public void showMarList() {
        BarcodeReader.startReceivingBarcodes(barcodeListener);
        populateTabs();
        getActivity().invalidateOptionsMenu();
        showContent();
    }

    /**
     * The user has read that the admin to open (from a scan or a link) was not found: the list
     * shows again as it was.
     */
    public void onAutoOpenFailConfirmed() {
        showContent();
    }
}
