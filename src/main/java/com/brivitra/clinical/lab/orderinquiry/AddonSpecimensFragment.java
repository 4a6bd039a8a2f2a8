/*
 * Lets a user add on to a lab order, either by choosing an already collected specimen from a
 * server-loaded list or by scanning a specimen barcode, and cancels the add-on on back press.
 * Loading sends the order ID, a batch size, the expiration flag and the globalName token; each
 * response appends specimens to loadedSpecimens and refreshes the adapter. Saves and cancels both
 * go through saveAddOn, and their results reach the target fragment through Callbacks. The
 * globalName from each load response is echoed in every later request and cleared after a
 * successful save. The loading flag blocks scanned saves while a request is running, and the list
 * state is kept in the saved-instance Bundle so a restored fragment does not reload.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.CommonStrings;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.DeepLinkNavigationHandler;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.services.LoadAddonSpecimens;
import com.brivitra.clinical.lab.services.SaveAddOn;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.TextHelper;

import app.resource.ids.AppColors;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppMenus;
import app.resource.ids.AppStrings;
import app.alerts.core.LabDialogs;
import app.alerts.core.LabHelper;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;

/**
 * Acts as its own back-press handler and as the adapter's SpecimenListener, so list clicks, footer
 * clicks and back presses all come back into this class.
 */
public class AddonSpecimensFragment extends DeepLinkNavigationHandler implements BackPressHandler, SpecimenAdapter.SpecimenListener
{

    /**
     * Batch size sent in each load request and the divisor canLoadMore uses to spot a partly
     * filled batch.
     */
    private static final int SPECIMEN_COUNT = 5;

    // The order to find specimens for
    private LabOrder labOrder;

    // Whether to skip loading expired specimens (set when clicking load more)
    private boolean skipExpiration;

    // List of loaded specimens
    private ArrayList<LabSpecimen> loadedSpecimens = new ArrayList<>();

    // Whether all specimens have been loaded
    private boolean noMoreToLoad;

    // Adapter for the specimens
    private SpecimenAdapter adapter;

    // Global name returned by the server, sent back with each request
    private String globalName;

    // Listener notified when an addon is saved or cancelled
    private Callbacks listener;

    // Listens for barcodes to add addons
    ScanHost barcodeListener;

    // Whether we're currently loading something
    private boolean loading;

    // Value of side nav enabled before these activity lifecycle methods were called 
    private boolean sideNavigationWasEnabled;

    // Whether we restored from state or the first load has already been started
    private boolean restored;

    /**
     * Generate required arguments as a bundle for this fragment
     */
    public static Bundle createArguments(LabOrder order)
    {
        Bundle args = new Bundle();
        // The key must match the one onCreate reads, because onCreate casts that value to
        // LabOrder.
        args.putSerializable("AddonOrder", order);
        return args;
    }

    /**
     * Notify our listener that we cancelled
     */
    private void notifyCancelled() {
        // The null check matters because onDetach clears listener, and a cancel response can
        // arrive after detaching.
        if (listener != null)
            listener.onCancelled();
    }

    /**
     * Load a server response into the UI
     */
    private void handleLoadResponse(LoadAddonSpecimens.Response response)
    {
        // The message dialog is shown before the specimens are read, so any server message appears
        // even when no specimens come back.
        LabDialogs.showMessage(response, getString(AppStrings.addOnTitle), getContext());
        // Specimens are appended, not replaced, so "load more" builds on the earlier batches. A
        // null list leaves the current list unchanged.
        if (response.getSpecimens() != null)
            loadedSpecimens.addAll(response.getSpecimens());
        noMoreToLoad = response.isNoMoreToLoad();
        // noMoreToLoad is set first because canLoadMore reads it when choosing the footer state.
        adapter.setData(loadedSpecimens, noMoreToLoad, canLoadMore());
        // Stored after the adapter update and sent back in the next load, save or cancel request.
        globalName = response.getGlobalName();

    }

    /**
     * Act on a save response
     */
    private void handleSaveResponse(SaveAddOn.Response response)
    {
        LabDialogs.showMessage(response, getString(AppStrings.addOnTitle), getContext());
        if (response.isSuccess())
        {
            // After a successful save the token is dropped, so a later request starts without it.
            globalName = null;
            if (listener != null)
                listener.onSaved();
        }
    }

    /**
     * Make a request to load addon specimens.
     */
    private void loadSpecimens()
    {
        // Setting loading to true here makes barcodeReceived ignore scans until didFinish calls
        // hideLoading.
        showLoading(getString(AppStrings.loadingSpecimens));
        Command<LoadAddonSpecimens.Request, LoadAddonSpecimens.Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.LoadAddOnSpecimens");
        command.setRequestClass(LoadAddonSpecimens.Request.class);
        command.setResponseClass(LoadAddonSpecimens.Response.class);

        LoadAddonSpecimens.Request req = command.getRequest();
        req.setOrderID(labOrder.getID());
        req.setSpecimenCount(SPECIMEN_COUNT);
        req.setSkipExpiration(skipExpiration);
        req.setGlobalName(globalName);
        req.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        // This reads listener without a check, so a target fragment that implements Callbacks is
        // expected by the time loading runs.
        req.setWorkflowActivity(listener.getWorkflowActivity());

        ServiceRequestTracker.processingPendingAdmins(command).track("LabLoadAddOnSpecimensRequest");

        // The callback gets the fragment as its parent argument rather than capturing it.
        // hideLoading always runs, even on error, so the progress dialog never stays up.
        command.beginExecute(this, new ServiceCallback<LoadAddonSpecimens.Request, LoadAddonSpecimens.Response, AddonSpecimensFragment>() {
            @Override
            public void didFinish(AddonSpecimensFragment parent, Command<LoadAddonSpecimens.Request, LoadAddonSpecimens.Response> command) {
                parent.hideLoading();
                // On error the list and globalName stay as they were.
                if(!command.hasError())
                    parent.handleLoadResponse(command.getResponse());
            }
        });
    }

    /**
     * Shows a wait dialog with the given message
     */
    private void showLoading(String message)
    {
        // The false argument is passed to showProgressDialog as is. The only way the dialog is
        // dismissed here is hideLoading in a request callback.
        showProgressDialog(message, false);
        loading = true;
    }

    /**
     * Determine whether the fragment can load more specimens
     */
    private boolean canLoadMore()
    {
        // Loading more is allowed only when the server has not reported the end, expired specimens
        // are not yet skipped, and the list is empty or ends in a partial batch. With
        // SPECIMEN_COUNT 5: 0 loaded gives true, 3 loaded gives 3 % 5 = 3 and true, 10 loaded
        // gives 0 and false. Once skipExpiration is set it is always false.
        return !noMoreToLoad && !skipExpiration && (loadedSpecimens.isEmpty() || loadedSpecimens.size() % SPECIMEN_COUNT > 0);
    }

    /**
     * Add an addon specimen from a barcode
     */
    private void saveBarcode(String barcode)
    {
        // A barcode save sends the barcode with no specimen object and is never a cancel.
        saveAddOn(null, barcode, false);
    }

    /**
     * Add an addon specimen
     */
    private void saveAddOn(final LabSpecimen specimen, String barcode, final boolean cancel)
    {
        // One request type covers three cases: a cancel, a save of a clicked specimen, and a save
        // of a scanned barcode. A save from the menu sends neither a specimen nor a barcode.
        showLoading(cancel ? getString(AppStrings.cancellingAddOn) : getString(AppStrings.savingAddOn));
        Command<SaveAddOn.Request, SaveAddOn.Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.SaveAddOn");
        command.setRequestClass(SaveAddOn.Request.class);
        command.setResponseClass(SaveAddOn.Response.class);

        // A cancel request carries no specimen, barcode or order ID.
        SaveAddOn.Request req = command.getRequest();
        // If cancelling, doesn't matter about the other flags
        if (cancel)
            req.setCancel(true);
        else
        {
            req.setCancel(false);
            req.setSpecimen(specimen);
            req.setBarcode(barcode);
            req.setOrderID(labOrder.getID());
        }

        // The token, device ID and workflow activity are sent on every save request, cancels
        // included.
        req.setGlobalName(globalName);
        req.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        req.setWorkflowActivity(listener.getWorkflowActivity());

        ServiceRequestTracker.processingPendingAdmins(command).track("LabSaveAddOnRequest");

        command.beginExecute(this, new ServiceCallback<SaveAddOn.Request, SaveAddOn.Response, AddonSpecimensFragment>() {
            @Override
            public void didFinish(AddonSpecimensFragment parent, Command<SaveAddOn.Request, SaveAddOn.Response> command) {
                parent.hideLoading();
                // A cancel always notifies the listener, even if the request failed. A save
                // reports to the listener only when the command has no error and the server
                // reports success.
                if (cancel)
                    parent.notifyCancelled();
                else if(!command.hasError())
                parent.handleSaveResponse(command.getResponse());
            }
        });
    }

    /**
     * Hide the loading dialog
     */
    private void hideLoading()
    {
        // Clearing loading lets barcode scans be saved again.
        hideProgressDialog();
        loading = false;
    }

    /**
     * Restores the state of the fragment
     */
    public void restoreState(Bundle savedInstanceState)
    {
        // The keys must match those written in onSaveInstanceState.
        globalName = savedInstanceState.getString("GlobalName");
        loadedSpecimens = (ArrayList<LabSpecimen>) savedInstanceState.getSerializable("LoadedSpecimens");
        skipExpiration = savedInstanceState.getBoolean("SkipExpiration");
        noMoreToLoad = savedInstanceState.getBoolean("NoMoreToLoad");
        // This flag makes onResume skip the initial load, so the restored list is not fetched and
        // appended a second time.
        restored = true;
        // Needs adapter to exist, which is why it is called from onCreateView after the adapter is
        // created.
        adapter.setData(loadedSpecimens, noMoreToLoad, canLoadMore());
    }

    @Override
    public void onFooterClicked() {
        // Skip expired and load next batch
        if (canLoadMore())
            skipExpiration = true;
        loadSpecimens();
    }

    @Override
    public boolean onBackPressed() {
        // Back always sends a cancel request and returns true to consume the press. Leaving the
        // screen happens through the listener's onCancelled.
        saveAddOn(null, null, true);
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Callbacks come only from the target fragment. Without one, listener stays null.
        if (getTargetFragment() != null && getTargetFragment() instanceof Callbacks)
            listener = (Callbacks) getTargetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without the arguments from createArguments.
        labOrder = (LabOrder) getArguments().getSerializable("AddonOrder");

        // Setup listener to use for scanned barcodes
        barcodeListener = new ScanHost() {

            @Override
            public Fragment getHostFragment() {
                return AddonSpecimensFragment.this;
            }

            @Override
            public ButtonType getButtonType() {
                return ButtonType.Floating;
            }

            @Override
            public void barcodeReceived(String barcode) {
                // Scans that arrive while a load or save is running are dropped, not queued.
                if (!loading)
                    saveBarcode(barcode);
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The save item inflated here is shown or hidden in onPrepareOptionsMenu.
        inflater.inflate(AppMenus.addOnSpecimens, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppLayouts.addOnSpecimens, container, false);
        // A new adapter is made each time the view is created, so its data has to be set again
        // from loadedSpecimens.
        adapter = new SpecimenAdapter(getContext(), labOrder, this);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(AppIds.specimenList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));

        recyclerView.setBackgroundColor(ColorUtils.getColor(getContext(), AppColors.listBackground));

        setTitle(AppStrings.addOnTitle);
        setSubtitle(CommonStrings.defaultSubtitle);

        // State is restored here, not in onCreate, because restoreState writes to the adapter.
        if (savedInstanceState != null)
            restoreState(savedInstanceState);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later callbacks do not reach a fragment this one is no longer attached to.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving from the menu asks for confirmation and then sends a save with neither specimen
        // nor barcode.
        if (item.getItemId() == AppIds.saveAddOnItem)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            // Not cancelable, so only the confirm or cancel buttons close the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setTitle(AppStrings.addOnTitle);
            alertDialog.setMessage(getString(AppStrings.confirmAddOnOrder, labOrder.getName()));
            alertDialog.setPositiveButton(AppStrings.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveAddOn(null, null, false);
                }
            });
            alertDialog.setNegativeButton(AppStrings.cancel, null);
            alertDialog.create().show();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts back the side navigation state recorded in onResume, so the host activity keeps its
        // earlier setting.
        if (getHostActivity() instanceof RoverPatientActivity)
            ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(sideNavigationWasEnabled);
        // Pairs with startReceivingBarcodes in onResume, so scans reach this fragment only while
        // it is resumed.
        BarcodeReader.stopReceivingBarcodes();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem removeButton = menu.findItem(AppIds.saveAddOnItem);
        // The save item is visible only when the order's recommended add-on specimen text is not
        // null or empty.
        if (!TextHelper.isNullOrEmpty(labOrder.getRecommendedAddonSpecimen(), false))
            removeButton.setVisible(true);
        else
            removeButton.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getHostActivity() instanceof RoverPatientActivity)
        {
            // The old value is recorded before side navigation is disabled for as long as this
            // screen is in front.
            sideNavigationWasEnabled = ((RoverPatientActivity) getHostActivity()).isSideNavigationEnabled();
            ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(false);
        }

        // Don't reload if restored from state or already loaded
        if (!restored) {
            // Runs on the first resume unless the fragment was restored from state; setting the
            // flag keeps later resumes from loading again.
            loadSpecimens();
            restored = true;
        }
        // Starts scanning after any load has begun, so the loading flag already filters the first
        // scans.
        BarcodeReader.startReceivingBarcodes(barcodeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the full list and paging flags, so a restore can rebuild the adapter without a
        // server call.
        outState.putString("GlobalName", globalName);
        outState.putSerializable("LoadedSpecimens", loadedSpecimens);
        outState.putBoolean("SkipExpiration", skipExpiration);
        outState.putBoolean("NoMoreToLoad", noMoreToLoad);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSpecimenClicked(final LabSpecimen specimen) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(AppStrings.addOnTitle);
        // The confirm message uses the first external ID, so each clicked specimen needs at least
        // one.
        alertDialog.setMessage(getString(AppStrings.confirmAddOnSpecimen, labOrder.getName(), specimen.getExternalIDs().get(0)));
        alertDialog.setPositiveButton(AppStrings.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The clicked specimen object is sent as is, with no barcode.
                saveAddOn(specimen, null, false);
            }
        });
        alertDialog.setNegativeButton(AppStrings.cancel, null);
        alertDialog.create().show();
    }

    /**
     * Allows communication back to the target fragment
     */
    public interface Callbacks
    {
        /**
         * Indicates that an addon specimen was saved
         */
        void onSaved();

        /**
         * Indicates that the addon was cancelled
         */
        void onCancelled();

        /**
         * Get the workflow activity to send with requests
         */
        WorkflowActivity getWorkflowActivity();
    }

}
