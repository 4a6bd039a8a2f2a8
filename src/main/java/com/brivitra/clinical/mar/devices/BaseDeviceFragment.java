/*
 * Base fragment for device screens tied to one order. The order ID comes in through the arguments
 * bundle from createArguments and is read in onCreate. It is then used to look up the admin and
 * its describer for the header and for the volume request. onCreateView inflates a shared frame
 * with a header, a title and a content container, into which subclasses place their own view.
 * Content set before that view exists is held in contentView and attached later. At most one alert
 * controller is held, and it is dismissed when replaced or when the fragment pauses.
 */
package com.brivitra.clinical.mar.devices;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.mar.AdminReferenceFragments;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.devices.pumpverification.GetVolumeToSend;
import com.brivitra.clinical.mar.lookup.MarLookupHost;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;

import androidx.appcompat.widget.ThemeUtils;

import java.util.ArrayList;
import java.util.Date;

public abstract class BaseDeviceFragment<Host> extends MarLookupHost<Host> {
    /**
     * Key written by createArguments and read back in onCreate; both must use the same key.
     */
    private final static String OrderIDArgument = "com.brivitra.clinical.mar.devices.order_id";

    public static Bundle createArguments(String orderID) {
        Bundle result = new Bundle();
        result.putString(OrderIDArgument, orderID);
        return result;
    }

    /**
     * Only the current alert is held; setAlertController dismisses the previous one before
     * replacing it.
     */
    private AlertManager alertController;
    private MedHeaderView headerView;
    /**
     * Kept so content set before onCreateView, or before the view is recreated, can be reattached
     * to the new container.
     */
    protected View contentView;
    private TextView titleView;
    private LinearLayout contentContainer;
    private String orderId;

    protected void dismissAlert() {
        if (alertController != null)
            alertController.dismissAll();
    }

    protected AlertManager getAlertController() {
        return alertController;
    }

    protected String getOrderId() { return orderId; }

    /**
     * Fills a GetVolumeToSend request from the admin of this fragment's order. Dose, duration and
     * rate are numeric text parsed with Double.parseDouble, each only when its amount is non-null;
     * a non-numeric amount throws NumberFormatException. getAdminOrder is dereferenced directly
     * here, so it must return non-null.
     */
    public Command<GetVolumeToSend.Request, GetVolumeToSend.Response> buildVolumeRequest(boolean forPrimary) {
        GetVolumeToSend.Request request = new GetVolumeToSend.Request();
        //Get the admin object
        Admin selectedAdmin = getAdminOrder(getOrderId()).getAdmin();
        request.setOrderID(getOrderId());
        if (selectedAdmin.getDose().getAmount() != null) {
            request.setDose(Double.parseDouble(selectedAdmin.getDose().getAmount()));
            request.setDoseUnit(selectedAdmin.getDoseUnit());
        }

        request.setIsPCA(selectedAdmin.getMedication().getIsPatientControlledAnalgesia());
        if (selectedAdmin.getDurationAmount() != null) {
            request.setDuration(Double.parseDouble(selectedAdmin.getDurationAmount()));
            request.setDurationUnit(selectedAdmin.getDurationUnit());
        }

        if (selectedAdmin.getRateAmount() != null) {
            request.setRate(Double.parseDouble(selectedAdmin.getRateAmount()));
        }

        request.setInpID(getSession().getMarState().getInpID());
        request.setDeviceID(selectedAdmin.getDeviceID());


        // forPrimary is passed straight through as the request's isPrimary flag.
        request.setIsPrimary(forPrimary);
        request.setAction(selectedAdmin.getAction());
        request.setAdminInstant(selectedAdmin.getInstantAdministered());
        request.setSplitCount(selectedAdmin.getSubsequentPackageCount());
        request.setVersion(2);
        request.setScannedInformation(getValidScans(selectedAdmin));

        Command<GetVolumeToSend.Request, GetVolumeToSend.Response> getVolumeToSendCommand = new Command<>(
                getEpicConnection(),
                "Epic.Mobile.MAR.Devices.GetVolumeToSend",
                request,
                GetVolumeToSend.Response.class
        );

        // Connection errors are suppressed and RetainOwner is set before the command goes back to
        // the caller.
        getVolumeToSendCommand.setOptions(ConnectionOption.SuppressConnectionErrors, ConnectionOption.RetainOwner);
        return getVolumeToSendCommand;
    }

    /**
     * @return what each package scanned for the admin told about it, without the scans found
     *         invalid: the scans the pump requests carry.
     */
    protected static ArrayList<AdditionalInfo> getValidScans(Admin admin) {
        ArrayList<AdditionalInfo> valid = new ArrayList<>();
        if (admin.getAdditionalInfo() != null) {
            for (AdditionalInfo scan : admin.getAdditionalInfo()) {
                if (!scan.getIsInvalidScan()) {
                    valid.add(scan);
                }
            }
        }
        return valid;
    }

    /**
     * Dismisses any alert still held before storing the new one, so this setter never leaves two
     * alerts open.
     */
    protected void setAlertController(AlertManager alertController) {
        dismissAlert();
        this.alertController = alertController;
    }

    /**
     * A view still attached to another parent is detached first, because a view can have only one
     * parent and addView would throw otherwise. If the container does not exist yet, the view is
     * only stored, and onCreateView attaches it later.
     */
    protected void setCustomContent(View view) {
        contentView = view;
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);

        if (contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(view);
        }
    }

    protected void setTitleRes(int titleRes) {
        if (titleView != null)
            titleView.setText(titleRes);
    }

    /**
     * Switches the status strip between alert and normal colors and icons. Does nothing while the
     * fragment has no view.
     */
    protected void updateStatusIndicator(boolean alertDisplayed) {
        if (getView() != null) {
            LinearLayout statusIndicator = (LinearLayout) getView().findViewById(MarIds.statusIndicator);
            ImageView warnIndicator = (ImageView) getView().findViewById(MarIds.statusIcon);
            if (alertDisplayed) {
                statusIndicator.setBackgroundColor(ThemeUtils.getThemeAttrColor(getContext(), MarColorIds.alertBackground));
                warnIndicator.setImageResource(AdminIconIds.alertIcon);
                warnIndicator.clearColorFilter();
            } else {
                statusIndicator.setBackgroundColor(ThemeUtils.getThemeAttrColor(getContext(), MarColorIds.normalBackground));
                warnIndicator.setImageResource(AdminIconIds.normalIcon);
                warnIndicator.setColorFilter(new PorterDuffColorFilter(getResources().getColor(AdminReferenceFragments.normalIconTint), android.graphics.PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    /**
     * Shows or hides the whole status strip, using GONE so it takes no space. A missing view or
     * strip is ignored.
     */
    public void setHeaderVisible(boolean visible) {
        if (getView() != null) {
            LinearLayout statusIndicator = (LinearLayout) getView().findViewById(MarIds.statusIndicator);
            if (statusIndicator != null) {
                statusIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Needs both a non-empty order ID and a describer. It passes the admin's administered time to
     * updateHeader, which looks the describer up again.
     */
    protected void refreshHeader() {
        if (!TextUtils.isEmpty(getOrderId())) {
            AdminDescriber describer = getAdminOrder(getOrderId());
            if (describer != null) {
                updateHeader(describer.getAdmin().getInstantAdministered());
            }
        }
    }

    /**
     * Shows the medication name and the describer's text for the given time. The header is made
     * visible only here, and only when the header view exists.
     */
    protected void updateHeader(Date administered) {
        AdminDescriber describer = getAdminOrder(getOrderId());
        if (describer != null) {
            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
                headerView.setHeader(
                        describer.getAdmin().getMedication().getName(),
                        describer.describeAdministration(administered));
            }
        }
    }

    protected Admin getAdmin() {
        return getAdmin(getOrderId());
    }

    /**
     * Runs after onCreateView has set headerView, so updateHeader has a view to fill.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshHeader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // orderId stays null when no arguments were supplied, and refreshHeader then shows no
        // header.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderId = getArguments().getString(OrderIDArgument);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(MarLayouts.deviceFragment, container, false);
        headerView = (MedHeaderView) rootView.findViewById(MarIds.medHeader);
        titleView = (TextView) rootView.findViewById(MarIds.title);
        contentContainer = (LinearLayout) rootView.findViewById(MarIds.contentContainer);

        if (contentView != null)
            setCustomContent(contentView);

        setContentView(rootView);
        showContent();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // headerView is cleared so that updateHeader skips a destroyed header.
        super.onDestroyView();
        headerView = null;
    }

    @Override
    public void onPause() {
        // Any open alert is dismissed on pause and the reference dropped, so dismissAlert does
        // nothing until a new controller is set.
        super.onPause();
        dismissAlert();
        alertController = null;
    }
}
