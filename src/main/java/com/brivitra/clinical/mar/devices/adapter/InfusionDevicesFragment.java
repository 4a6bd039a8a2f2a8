/*
 * Lists the infusion administrations in the current cart and asks the server, one order at a time,
 * which device each order is linked to at its administration time. Loading runs as a chain:
 * onResume starts at currentIndex, and each response stores its link and requests the next index.
 * Running past the end either turns on barcode scanning or selects the only order directly.
 * Selecting an order, by tap or by scan, may first show a subsequent-infusion alert, then passes
 * the order and its link to the host's showDevice. The order list, link map and index are saved in
 * the bundle so the chain can resume.
 */
package com.brivitra.clinical.mar.devices.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.ResultCallback;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.SubsequentInfusionAlert;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.RetryCancelAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.devices.BaseDeviceFragment;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.barcoding.ProcessedScanResult;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.devices.InfusionAdminScan;
import com.brivitra.clinical.model.mar.devices.MarConfiguration;
import com.brivitra.clinical.model.mar.devices.services.DeviceLinkInformation;
import com.brivitra.clinical.model.mar.devices.services.GetDeviceAssociation;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import app.messages.LegacyServerCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfusionDevicesFragment
        extends BaseDeviceFragment<InfusionDevicesFragment.DeviceHost>
        implements AdminListAdapter.OrderSelectListener, ResultCallback
{
    /**
     * Callbacks supplied by the owning host; showDevice receives null link info when no
     * association was stored for the order.
     */
    public interface DeviceHost
    {
        void showDevice(String orderID, @Nullable DeviceLinkInformation deviceInfo,
                        boolean showCartButtons);
        void goBack();
    }

    public static final String CLASS_NAME = InfusionDevicesFragment.class.getName();

    /**
     * Bundle keys for the three pieces of state that onSaveInstanceStateSecure writes and onCreate
     * reads back.
     */
    private static final String STATE_ADMIN_LIST = CLASS_NAME + ".orderedCartAdminsList";
    private static final String STATE_ASSOC_INFO = CLASS_NAME + ".currentAssocInfo";
    private static final String STATE_ADMIN_NUMBER = CLASS_NAME + ".adminNumber";

    private RecyclerView recyclerView;
    /**
     * Cart order IDs in a fixed order, which is the order the association chain walks. Null until
     * onCreate restores it or onActivityCreated builds it from the cart's keys.
     */
    private ArrayList<String> adminOrderIds;
    /**
     * Filled by handleAssociationResponse. The same map object is handed to each new
     * AdminListAdapter, so entries put here appear in the list after notifyDataSetChanged.
     */
    private HashMap<String, DeviceLinkInformation> linkInfoByOrder = new HashMap<>();
    /**
     * Index of the next order to query. Once every lookup is done it equals adminOrderIds.size(),
     * so a later resume goes straight to the end-of-list branch.
     */
    private int currentIndex = 0;
    /**
     * Created in onActivityCreated; its results come back through handleScanResult or
     * barcodeMatchAbortedWithTitle.
     */
    private BarcodeMatcher presenter;

    /**
     * Docked scan host. A received barcode first stops further barcode delivery, shows progress
     * and clears any alert, so a second scan cannot start a parallel match. Delivery is turned
     * back on only by the abort and no-match paths.
     */
    private ScanHost barcodeListener = new ScanHost()
    {
        @Override
        public Fragment getHostFragment()
        {
            return InfusionDevicesFragment.this;
        }

        @Override
        public ButtonType getButtonType()
        {
            return ButtonType.Docked;
        }

        @Override
        public void barcodeReceived(@NonNull String text)
        {
            BarcodeReader.stopReceivingBarcodes();
            showProgressBar();
            dismissAlert();
            presenter.scanBarcode(text, BarcodeMatchingType.ALL);
        }
    };

    @Override
    protected void onSaveInstanceStateSecure(final Bundle bundle)
    {
        super.onSaveInstanceStateSecure(bundle);
        // adminOrderIds may still be null if state is saved before onActivityCreated; onCreate
        // then restores null and onActivityCreated rebuilds the list from the cart.
        bundle.putStringArrayList(STATE_ADMIN_LIST, adminOrderIds);
        bundle.putSerializable(STATE_ASSOC_INFO, linkInfoByOrder);
        bundle.putInt(STATE_ADMIN_NUMBER, currentIndex);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The layout goes to the base class through setCustomContent, and the base class's own
        // onCreateView builds the view that is returned.
        final View view = inflater.inflate(MarLayouts.fragment_infusion_devices, container, false);
        recyclerView = view.findViewById(MarIds.admin_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setCustomContent(view);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(MarStrings.infusion_devices_title);

        // Every admin in the cart must be pump programmable. A single exception fails the fragment
        // with IllegalStateException instead of showing a partial list.
        for (final Admin admin : getSession().getCart().getAdmins().values())
        {
            if (!admin.getIsInfusionPumpProgrammable())
            {
                throw new IllegalStateException(getClass() + " :" +
                        "All admins in the cart are not pump infusible.");
            }
        }

        // The list is built only when onCreate restored none, so a restored list and its restored
        // index stay aligned.
        if (adminOrderIds == null)
        {
            adminOrderIds = new ArrayList<>(getSession().getCart().getAdmins().keySet());
        }

        presenter = new BarcodeMatcher(new BarcodeMatchingCaller()
        {
            @Override
            public HaikuActivity getCallerActivity()
            {
                return getHaikuActivity();
            }

            @Override
            public Connection getCallingConnection()
            {
                return getEpicConnection();
            }

            @Override
            public void barcodeMatched(@NonNull BarcodeScanningDelegateReturnCode event,
                                       @NonNull ScanResultType scanResultType,
                                       @NonNull ScanResult result)
            {
                handleScanResult(event, scanResultType, result);
            }

            @Override
            public void barcodeMatchAbortedWithTitle(@NonNull String title, @NonNull String message)
            {
                // A failed match turns barcode delivery back on, since barcodeReceived stopped it.
                // Dismissing the titled alert swaps the progress bar back to the content.
                BarcodeReader.startReceivingBarcodes(barcodeListener);
                setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback()
                {
                    @Override
                    public void notifyAlertResult(AlertResult result, @Nullable AlertModel returnedWrapper,
                                                  @Nullable List<AlertModel> additionalWrappers)
                    {
                        showContent();
                    }
                }));
                getAlertController().enqueueAlert(new TitledAlert(getActivity(), message, title));
            }
        }, BarcodeScanContext.MAR, getSession(), ((RoverPatientActivity)getActivity()).getNotifier());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the order list, link map and index saved by onSaveInstanceStateSecure.
        if (savedInstanceState != null)
        {
            adminOrderIds = savedInstanceState.getStringArrayList(STATE_ADMIN_LIST);
            //noinspection unchecked
            linkInfoByOrder = (HashMap<String, DeviceLinkInformation>) savedInstanceState.getSerializable(STATE_ASSOC_INFO);
            currentIndex = savedInstanceState.getInt(STATE_ADMIN_NUMBER);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stopping the scanner and cancelling pending commands means no association response
        // arrives while paused. onResume restarts loading at currentIndex, so a cancelled lookup
        // is simply requested again.
        BarcodeReader.stopReceivingBarcodes();
        if (getCommandCollection() != null)
        {
            getCommandCollection().cancelAll();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Nothing is rebuilt or loaded without an authenticated connection.
        if (!Connection.isAuthenticated(getEpicConnection()))
        {
            return;
        }

        // If the cart's size no longer matches the saved list, the order, index and links are all
        // reset and every lookup is redone from index 0.
        if (adminOrderIds != null && getSession().getCart().getAdmins().size() != adminOrderIds.size())
        {
            adminOrderIds = new ArrayList<>(getSession().getCart().getAdmins().keySet());
            currentIndex = 0;
            linkInfoByOrder.clear();
        }

        // A fresh adapter is built on each resume, sharing linkInfoByOrder so links already loaded
        // show at once.
        AdminListAdapter adminListAdapter = new AdminListAdapter(
                ((HaikuApplication)getHaikuActivity().getApplication()).getLocaleSettings(), getSession(), linkInfoByOrder);
        adminListAdapter.setListener(this);
        recyclerView.setAdapter(adminListAdapter);
        showProgressBar();
        loadAssociationAt(currentIndex);
    }

    @Override
    public void onResult(BaseAlert returnedAlert)
    {
        // When an alert's content comes back, the docked camera scan button is moved out of this
        // fragment's container into the alert's container and switched to ButtonType.Alert. This
        // keeps scanning reachable while the alert is up; restoreScannerView moves it back.
        CameraScanButtonFragment scanFragment = (CameraScanButtonFragment) DockableFragment.findDockable(this);
        if (scanFragment != null && scanFragment.getView() != null)
        {
            FrameLayout podBay = (FrameLayout) scanFragment.getView().getParent();
            if (podBay != null && podBay.getId() == MarIds.scan_button_container)
            {
                podBay.removeView(scanFragment.getView());
                FrameLayout alertPodBay = returnedAlert.getContentView().findViewById(MarIds.scan_button_container);
                alertPodBay.addView(scanFragment.getView());
                scanFragment.setButtonType(ButtonType.Alert);
            }
        }
    }

    /**
     * currentIndex is set first so that a pause mid-chain resumes at the same order. An
     * out-of-range index ends the chain. With several orders, scanning starts and the list is
     * shown. With exactly one, that order is selected at once. With none, nothing further happens.
     * Example: with 3 orders, indices 0, 1 and 2 each send a request, and the response for 2 calls
     * this method with 3, which takes the end branch.
     */
    private void loadAssociationAt(final int index)
    {
        currentIndex = index;
        if (index < 0 || index >= adminOrderIds.size())
        {
            if (adminOrderIds.size() > 1)
            {
                BarcodeReader.startReceivingBarcodes(barcodeListener);
                showContent();
            }
            else if (adminOrderIds.size() == 1)
            {
                onOrderSelected(adminOrderIds.get(0));
            }

            return;
        }

        if (!Connection.isAuthenticated(getEpicConnection()))
        {
            return;
        }

        // If the cart no longer holds this order ID, no request is sent and no next index is
        // requested, so the chain stops here.
        Admin administration = getSession().getCart().getAdmins().get(adminOrderIds.get(index));

        if (administration != null)
        {
            GetDeviceAssociation.Request request = new GetDeviceAssociation.Request();
            request.setOrderID(administration.getOrderID());
            // The association is looked up as of the instant the admin was given, not the current
            // time.
            request.setTime(administration.getInstantAdministered());
            final Command<GetDeviceAssociation.Request, GetDeviceAssociation.Response> command = new Command<>(getEpicConnection(), "Epic.Mobile.MAR.Devices.GetAssociationAtTime", request, GetDeviceAssociation.Response.class);
            // Connection errors are suppressed here because handleAssociationResponse shows its
            // own retry/cancel alert.
            command.setOptions(ConnectionOption.SuppressConnectionErrors);
            // The response is routed back through the fragment instance passed to beginExecute,
            // together with the index that was requested.
            command.beginExecute(this, new ServiceCallback<GetDeviceAssociation.Request, GetDeviceAssociation.Response, InfusionDevicesFragment>()
            {
                @Override
                public void didFinish(final InfusionDevicesFragment fragment, final @NonNull Command<GetDeviceAssociation.Request, GetDeviceAssociation.Response> command)
                {
                    fragment.handleAssociationResponse(command, index);
                }
            });
        }
    }

    private void handleAssociationResponse(final Command<GetDeviceAssociation.Request, GetDeviceAssociation.Response> command, final int index)
    {
        // On error, Retry requests the same index again; any other alert result makes the host go
        // back, leaving the list.
        if (command.hasError())
        {
            dismissAlert();
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback()
            {
                @Override
                public void notifyAlertResult(AlertResult result, @Nullable AlertModel returnedWrapper,
                                              @Nullable List<AlertModel> additionalWrappers)
                {
                    switch (result)
                    {
                        case Retry:
                            loadAssociationAt(index);
                            break;
                        default:
                            getFragmentHost().goBack();
                            break;
                    }
                }
            }));
            // The error body names the medication of the order whose lookup failed.
            String body = getString(MarStrings.device_association_load_error, getMedication(adminOrderIds.get(index)).getName());
            getAlertController().enqueueAlert(new RetryCancelAlert(getActivity(), body,
                    getString(MarStrings.device_association_load_error_title)));
        }
        else
        {
            DeviceLinkInformation linkInfo = command.getResponse().getLinkInformation();
            // A response without link information means the order has no device. Nothing is
            // stored, and openDeviceDetail later passes null for it.
            if (linkInfo != null)
            {
                // Keyed by the order ID inside the link itself, not by adminOrderIds.get(index).
                linkInfoByOrder.put(linkInfo.getOrderID(), linkInfo);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // Continues the chain with the next order whether or not a link was found.
            loadAssociationAt(index + 1);
        }
    }

    @Override
    public void onOrderSelected(final String orderID)
    {
        BarcodeReader.stopReceivingBarcodes();
        MarConfiguration.InfusionSubsequentScanRequirement requirement = getSession().getConfiguration().getSubsequentInfusionScanRequirement();
        // Opens the detail directly unless the requirement is Always, or is OnlyIfMoreThanOne with
        // more than one admin in the cart. Example: OnlyIfMoreThanOne with one admin opens
        // directly; with two admins the alert is shown first.
        if (requirement != MarConfiguration.InfusionSubsequentScanRequirement.Always
                && !(requirement == MarConfiguration.InfusionSubsequentScanRequirement.OnlyIfMoreThanOne
                && getSession().getCart().getAdmins().size() > 1))
        {
            openDeviceDetail(orderID);
        }
        else
        {
            setAlertController(new AlertManager(getHaikuActivity(), getSession(), orderID, new AlertResultCallback()
            {
                @Override
                public void notifyAlertResult(final AlertResult result, @Nullable final AlertModel returnedWrapper,
                                              @Nullable final List<AlertModel> additionalWrappers)
                {
                    returnedWrapper.setErxID(getMedication(orderID).getErxID());

                    // The scan button is moved back to its docked place before the result is acted
                    // on, because onResult moved it into the alert.
                    restoreScannerView();

                    // Cancel saves the alert answer for this order and turns scanning back on; any
                    // other result opens the device detail.
                    if (result == AlertResult.Cancel)
                    {
                        saveAlertForOrder(orderID, returnedWrapper);
                        BarcodeReader.startReceivingBarcodes(barcodeListener);
                        if (adminOrderIds.size() == 1)
                        {
                            getParentFragment().getFragmentManager().popBackStackImmediate();
                        }
                    }
                    else
                    {
                        openDeviceDetail(orderID);
                    }
                }
            }));

            // This fragment is set as the result callback so that onResult moves the scan button
            // into the alert's content.
            getAlertController().setListener(this);
            getAlertController().enqueueAlert(new SubsequentInfusionAlert(getActivity(), getSession(),
                    getSession().getCart().getAdmins().get(orderID)));
        }
    }

    private void restoreScannerView()
    {
        // Does nothing unless this fragment's scan container, the dockable scan fragment and its
        // view all exist.
        FrameLayout contentView = getView().findViewById(MarIds.scan_button_container);
        if (contentView != null)
        {
            CameraScanButtonFragment scanFragment = (CameraScanButtonFragment) DockableFragment.findDockable(this);
            if (scanFragment != null)
            {
                View scanView = scanFragment.getView();
                if (scanView != null)
                {
                    // The view is detached from its current parent first, because Android rejects
                    // adding a view that already has a parent.
                    ViewGroup podParent = (ViewGroup) scanView.getParent();
                    if (podParent != null)
                    {
                        podParent.removeView(scanView);
                    }

                    scanFragment.setButtonType(ButtonType.Docked);
                    contentView.addView(scanView);
                    scanFragment.dismissCameraBarcodeScannerView();
                }
            }
        }
    }

    private void openDeviceDetail(final String orderID)
    {
        DeviceLinkInformation linkInfo = linkInfoByOrder.get(orderID);
        // Cart navigation buttons are requested only when the cart holds more than one order.
        boolean showCartButtons = adminOrderIds.size() > 1;
        getFragmentHost().showDevice(orderID, linkInfo, showCartButtons);
    }

    private void saveAlertForOrder(final String orderID, final AlertModel wrapper)
    {
        // Without an authenticated connection the alert answer is not sent.
        if (!Connection.isAuthenticated(getEpicConnection()))
        {
            return;
        }

        wrapper.setErxID(getMedication(orderID).getErxID());
        SaveAlt.saveAlt(getEpicConnection(), wrapper, getSession().getMarState(), null, this);
    }

    @SuppressWarnings("unused")
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveALT")
    private void saveAltFinished(final LegacyServerCommand<SaveAlt.Request,
                                 SaveAlt.Response> command)
    {

    }

    /**
     * The scan is checked against the cart's order IDs. A match opens its device detail directly,
     * without the subsequent-infusion alert that a tap can trigger. Otherwise scanning is turned
     * back on, the list is shown, and the returned title and message appear in an alert.
     */
    private void handleScanResult(
            final BarcodeScanningDelegateReturnCode code,
            final ScanResultType scanResultType,
            final ScanResult result)
    {
        InfusionAdminScan infusionAdminScan = new InfusionAdminScan(getActivity());
        ProcessedScanResult processedScanResult =
                infusionAdminScan.processBarcodeScanResult(
                        null, getSession().getCart().getAdmins().keySet(), code, result);
        if (processedScanResult.getOrderId() != null)
        {
            openDeviceDetail(processedScanResult.getOrderId());
        }
        else
        {
            BarcodeReader.startReceivingBarcodes(barcodeListener);
            showContent();
            setAlertController(new AlertManager(getHaikuActivity(), null));
            getAlertController().enqueueAlert(new TitledAlert(getActivity(),
                    processedScanResult.getAlertMessage().getMessage(),
                    processedScanResult.getAlertMessage().getTitle()));
        }
    }
}
