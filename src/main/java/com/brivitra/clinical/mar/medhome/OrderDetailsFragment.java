/*
 * Shows a server-built HTML report for one medication order in a WebView, with a medication header
 * above it when the fragment is outside med home. The order ID, administration time and med-home
 * flag come from the arguments, and the medication is looked up in the session once the activity
 * exists. On each resume the fragment picks the administration, taking the cart's entry when its
 * time matches and the medication's stored one otherwise, and then calls loadOrderDetails. That
 * method shows the cached page when there is one; otherwise it sends a details request, and on
 * reply onDetailsReceived wraps the body with styles, caches it and shows it. The cached HTML and
 * scroll offset survive view destruction and saved state, and a refresh clears the cache so the
 * report is requested again.
 */
package com.brivitra.clinical.mar.medhome;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.MessageCallback;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminScannedBarcode;
import com.brivitra.clinical.model.mar.Colors;
import com.brivitra.clinical.model.mar.GetDetailsReport;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.WebViewHelper;
import com.brivitra.haiku.communication.model.ColorValue;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * This is the fragment which builds and displays all relevant details to a specific order.
 * It can function as a freestanding fragment or it can be nested in a parent fragment.
 */
public class OrderDetailsFragment
	extends BaseFragment<Object, IMarHost>
{
    /**
     * Administration being shown, chosen again on every resume; it can be null when neither the
     * cart nor the medication holds one at the given time, and loadOrderDetails checks for that.
     */
    private Admin admin;
    /**
     * Set in onActivityCreated from the session's medication map; onResume and loadOrderDetails
     * rely on it being set by then.
     */
    private Medication medication;
    private Date adminTime;

    private String orderId;
    /**
     * Complete page built by onDetailsReceived. While it is non-empty, loadOrderDetails shows it
     * instead of contacting the server; it is saved with the instance state and cleared by
     * onRefresh.
     */
    private String orderDetailsHtml;

    private FrameLayout container;
    private MedHeaderView headerView;
    private WebView webView;

    /**
     * False means the details back an administration form: the header is bound, side navigation is
     * locked while resumed, the request is flagged for the admin form and the cart menu item stays
     * hidden.
     */
    private boolean inMedHome;
    /**
     * Vertical offset applied after each page load; captured when the view is destroyed or state
     * is saved, so a rebuilt WebView returns to the same place.
     */
    private int scrollPosition;

    public static final String TAG = OrderDetailsFragment.class.getName();

    /**
     * Packs the three values under the keys read back in onCreate and onResume; onCreate rejects a
     * bundle that lacks the order ID.
     */
    public static Bundle newArguments(
        String orderId, Date adminTime, boolean inMedHome)
    {
        Bundle output = new Bundle();
        output.putString("com.brivitra.clinical.mar.orderdetails.orderID", orderId);
        output.putSerializable("com.brivitra.clinical.mar.orderdetails.adminTime", adminTime);
        output.putBoolean("com.brivitra.clinical.mar.orderdetails.isInMedHome", inMedHome);
        return output;
    }

    public static Fragment newInstance(
        String orderId, Date adminTime, boolean inMedHome)
    {
        Fragment output = new OrderDetailsFragment();
        output.setArguments(
            OrderDetailsFragment.newArguments(orderId, adminTime, inMedHome));
        return output;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has read orderId, so the lookup key is available; an order missing
        // from the session leaves medication null.
        medication = getFragmentHost().getSession().getMeds().get(orderId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the order ID is required here; a missing med-home flag reads as false, and the
        // admin time is read later in onResume.
        if (!getArguments().containsKey("com.brivitra.clinical.mar.orderdetails.orderID"))
            throw new IllegalStateException("Order details at least needs " +
                "ORDER_ID in the bundle");

        orderId = getArguments().getString("com.brivitra.clinical.mar.orderdetails.orderID");
        inMedHome = getArguments().getBoolean("com.brivitra.clinical.mar.orderdetails.isInMedHome");

        // On recreation the cached HTML and scroll offset are restored, so the next
        // loadOrderDetails shows the page again without a new request.
        if (savedInstanceState != null)
        {
            orderDetailsHtml = savedInstanceState.getString(
                "orderDetailsHtml");
            scrollPosition = savedInstanceState
                .getInt("com.brivitra.clinical.mar.orderdetails.scrollPosition", 0);
        }
        else
        {
            scrollPosition = 0;
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View v = inflater.inflate(MarLayouts.orderDetails, container, false);

        // A new WebView is built on every view creation and destroyed in onDestroyView; the
        // transparent background lets the layout behind it show through.
        webView = WebViewHelper.createWebView(getHostActivity());
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(
                WebView view, String url)
            {
                // Links ending in .pdf, in any letter case, are left for the WebView to load;
                // every other link is consumed here and passed to the host as a message.
                if (TextHelper.endsWithIgnoreCase(url, ".pdf"))
                    return false;

                onLinkClicked(url);
                return true;
            }
        });

        // Downloads are not handled inside the WebView: the URL is handed to another activity
        // through the patient activity, so the host must be a RoverPatientActivity.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent,
            	String contentDisposition, String mimetype, long contentLength)
            {
                Intent openLink = new Intent(Intent.ACTION_VIEW);

                Uri link = Uri.parse(url);
                openLink.setDataAndType(link, mimetype);

                RoverPatientActivity activity =
                    (RoverPatientActivity)getHaikuActivity();
                activity.startActivityWithSession(openLink);
            }
        });

        headerView = (MedHeaderView)v.findViewById(MarIds.medHeader);

        this.container = (FrameLayout)v.findViewById(MarIds.webViewContainer);
        // Cleared first so the container holds only this fragment's current WebView.
        this.container.removeAllViews();
        this.container.addView(webView);

        setContentView(v);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The WebView is detached before it is destroyed, and its scroll offset is kept so the
        // next onCreateView and showHtml can restore it.
        if (this.container != null)
            this.container.removeAllViews();

        if (webView != null)
        {
            scrollPosition = webView.getScrollY();
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onPause()
    {
        // Undoes the side-navigation lock that onResume may have set.
        super.onPause();

		((IRoverContext)getHostActivity())
            .setSideNavigationEnabled(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItemWrapper item =
            MenuItemWrapper.wrap(menu.findItem(MarIds.cart));

        // The cart item appears only in med home, and even then not when the session says to
        // always hide it.
        item.setItemVisible(inMedHome && !getFragmentHost()
            .getSession().alwaysHideCartIcon());
    }

    @Override
    protected void onRefresh()
    {
        super.onRefresh();

        // Dropping the cache makes loadOrderDetails skip its early return and request the report
        // again.
        orderDetailsHtml = null;
        loadOrderDetails();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Side navigation is disabled when a feedings session has anything in the cart, or
        // whenever the fragment is outside med home; onPause turns it back on.
        if (getFragmentHost().getSession().getSessionType() ==
            RoverSessionType.Feedings)
        {
            if (!getFragmentHost().getSession().getCart()
                .getAdmins().isEmpty())
            {
                ((RoverPatientActivity)getHostActivity())
                    .setSideNavigationEnabled(false);
            }
        }
        if (!inMedHome)
        {
            ((RoverPatientActivity)getHostActivity())
                .setSideNavigationEnabled(false);
        }

        adminTime = (Date)getArguments()
            .getSerializable("com.brivitra.clinical.mar.orderdetails.adminTime");

		// A cart entry for this order is used only if it was administered at exactly this time;
		// otherwise the medication's stored admin for that time is shown, which may be absent.
		if (getFragmentHost()
            .getSession().getCart().getAdmins().containsKey(orderId) &&
            	getFragmentHost().getSession()
                    .getCart().getAdmins().get(orderId)
                        .getInstantAdministered().equals(adminTime))
        {
        	admin = getFragmentHost()
                .getSession().getCart().getAdmins().get(orderId);
        }
        else
        {
        	admin = medication
                .getAdmins().get(adminTime);
        }

        if (!inMedHome)
        {
            headerView.bindMedication(
                medication, admin, getHaikuActivity());
        }

        loadOrderDetails();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Uses the live offset while a view exists, otherwise the one captured in onDestroyView.
        if (webView != null)
        {
            outState.putInt("com.brivitra.clinical.mar.orderdetails.scrollPosition",
                webView.getScrollY());
        }
        else
        {
            outState.putInt("com.brivitra.clinical.mar.orderdetails.scrollPosition", scrollPosition);
        }

        // Saving the page lets a recreated fragment show it without another server round trip.
        outState.putString("orderDetailsHtml", orderDetailsHtml);
    }

    /**
     * Appends one CSS rule, writing only the properties whose value is non-empty, in a fixed order
     * that differs from the parameter order (font weight comes before vertical align). For
     * example, rule .x with fontWeight bold and backgroundColor red yields ".x {font-weight:
     * bold;background-color: red;} ", and with every value empty it yields ".x {} ".
     */
    private void appendCssRule(StringBuilder builder,
    	String rule, String fontName, String fontSize,
        String verticalAlign, String fontWeight, String textDecoration, String color,
        String backgroundColor)
    {
        builder.append(String.format("%s {", rule));

        if (!TextUtils.isEmpty(fontName))
        {
            builder.append(String.format("font-family: %s;", fontName));
        }

        if (!TextUtils.isEmpty(fontSize))
        {
            builder.append(String.format("font-size: %s;", fontSize));
        }

        if (!TextUtils.isEmpty(fontWeight))
        {
            builder.append(String.format("font-weight: %s;", fontWeight));
        }

        if (!TextUtils.isEmpty(verticalAlign))
        {
            builder.append(String.format("vertical-align: %s;", verticalAlign));
        }

        if (!TextUtils.isEmpty(textDecoration))
        {
            builder.append(String
                .format("text-decoration: %s;", textDecoration));
        }

        if (!TextUtils.isEmpty(color))
        {
            builder.append(String.format("color: %s;", color));
        }

        if (!TextUtils.isEmpty(backgroundColor))
        {
            builder.append(String.format("background-color: %s;",
                backgroundColor));
        }

        builder.append("} ");
    }

    /**
     * Writes the colour rules for the status classes from the session's system colours, then
     * closes the style element that onDetailsReceived opened, so it must be called right after
     * that opening tag.
     */
    private void appendColorStyles(StringBuilder builder)
    {
        Colors colors = getFragmentHost()
            .getSession().getSystemSettings().getColors();

        appendCssRule(builder, ".readonly", null, null,
            null, null, null, null, colors.getReadOnly().toCssColor());

        appendCssRule(builder, ".reqstop", null, null,
            null, null, null, null, colors.getStopActionRequired().toCssColor());

        appendCssRule(builder, ".statusCompleted", null, null,
            null, "bold", null, null, colors.getCompleted().toCssColor());

        appendCssRule(builder, ".statusFuture", null, null,
            null, "bold", null, null, colors.getFuture().toCssColor());

        appendCssRule(builder, ".statusDiscontinued", null, null,
            null, "bold", null, null, colors.getDiscontinued().toCssColor());

        // A held medication uses its own status colour when it has one; in every other case the
        // session's hold colour is used.
        ColorValue backgroundColor = medication.getIsHold() &&
            medication.getMedStatusColor() != null ?
                medication.getMedStatusColor() : colors.getMARHold();

        appendCssRule(builder, ".statusMARHold", null, null,
            null, "bold", null, null, backgroundColor.toCssColor());

        // Label and value text colours are fixed rather than taken from the session.
        appendCssRule(builder, ".MARlabel", null, null,
            null, null, null, new ColorValue(Color.DKGRAY).toCssColor(), null);

        appendCssRule(builder, ".MARvalue", null, null,
            null, null, null, new ColorValue(Color.BLACK).toCssColor(), null);

        appendCssRule(builder, ".linkedHeader", null, null,
            null, null, null, null, colors.getLinked().toCssColor());

        builder.append(".tc {border-bottom: 1px solid; border-left: 1px solid} ");
        builder.append("</style>");
    }

    /**
     * Either shows the cached page at once, or builds a details request from the medication,
     * admin, session and patient settings and sends it, showing a progress bar until the callback
     * shows the content or an error.
     */
    private void loadOrderDetails()
    {
        if (!TextUtils.isEmpty(orderDetailsHtml))
        {
            showHtml(orderDetailsHtml);
            showContent();
            return;
        }

        Map<String, Medication> meds = getFragmentHost()
            .getSession().getMeds();

        GetDetailsReport.Request req =
            new GetDetailsReport.Request();

        req.setMedication(medication);
        req.setAdmin(admin);

        req.setLinkedMedications(medication.
            getLinkedMedications(meds));

        // When the admin points at a linked order that is in the session, that order, its linked
        // medications and its admin at the same administered instant, if present, are sent as
        // overrides.
        if (admin != null && !TextUtils.isEmpty(admin.getLinkedOrderID()) &&
            meds.containsKey(admin.getLinkedOrderID()))
        {
            req.setOverrideMedication(meds.get(admin.getLinkedOrderID()));

            req.setOverrideLinkedMedications(req.getOverrideMedication()
                .getLinkedMedications(meds));

            Map<Date, Admin> overrideAdmins = req.getOverrideMedication()
                .getAdmins();

            if (overrideAdmins != null && overrideAdmins
                .containsKey(admin.getInstantAdministered()))
            {
                req.setOverrideAdmin(
                    req.getOverrideMedication().getAdmins()
                        .get(admin.getInstantAdministered()));
            }
        }

        String displayItems = medication
            .getDisplayItemsString(inMedHome);

        // Add display item 46 when more than one subsequent package is expected
        if (admin != null && admin.getNumberOfSubsequentPackages() > 1 &&
            !displayItems.contains("|46|"))
        {
            displayItems = medication
                .addDisplayItem(displayItems, "46");
        }

        req.setDisplayItems(displayItems);
        req.setNurseDiscretion(getFragmentHost().getSession()
            .getSystemSettings().getNursingDiscretionText());

        // Current time truncated to the minute
        long dateMillis = Calendar.getInstance().getTime().getTime();
        // Integer division drops the seconds and milliseconds: 125,432 ms becomes 2 minutes, then
        // 120,000 ms.
        dateMillis /= 60000L;
        dateMillis *= 60000L;

        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTimeInMillis(dateMillis);

        req.setDate(selectedCal.getTime());
        req.setState(getFragmentHost().getSession().getMarState());
        req.setForAdminForm(!inMedHome);

        // Locked means the admin's order already has an entry in the cart.
        req.setIsLocked(admin != null && getFragmentHost()
            .getSession().getCart().getAdmins().containsKey(admin.getOrderID()));

        req.setPatientDobString(getFragmentHost().getSession()
            .getPatientSettings().getPatientDobString());

        req.setPatientLegalName(getFragmentHost().getSession()
            .getPatientSettings().getPatientLegalName());

        req.setPatientMRN(getFragmentHost().getSession()
            .getPatientSettings().getPatientMRN());

        req.setPatientPreferredName(getFragmentHost().getSession()
            .getPatientSettings().getPatientPreferredName());

        // Multi-package text is attached when the order isn't in the cart, or when it is and the
        // dispense-check scan state is anything but Other.
        if (admin != null && admin.isDispensedInMultiplePackages())
        {
            boolean inCart = getFragmentHost().getSession()
                .getCart().getAdmins().containsKey(admin.getOrderID());

            if (!inCart || admin.isDispenseCheckBarcodeScanned() !=
                AdminScannedBarcode.Other)
            {
                // True only when earlier sessions recorded scans, the order is in the cart, and
                // nothing has been scanned for the dispense check yet.
                boolean othersScanned = admin.getScansFromPreviousSession() > 0 &&
                    inCart && admin.isDispenseCheckBarcodeScanned() ==
                        AdminScannedBarcode.NotScanned;

                String title = admin.multipleScansTitle(othersScanned, getHaikuActivity());
                String message = admin.multipleScansMessage(othersScanned, getHaikuActivity());

                req.setMultiplePackageTitle(title);
                req.setMultiplePackageMessage(message);
            }
        }

        Command<GetDetailsReport.Request, GetDetailsReport.Response> cmd =
            new LegacyServerCommand<GetDetailsReport.Request, GetDetailsReport.Response>();

        cmd.setConnection(getEpicConnection());
        cmd.setRequest(req);
        cmd.setResponseClass(GetDetailsReport.Response.class);
        cmd.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.GetDetailsReport");
        cmd.setOptions(ConnectionOption.RetainOwner,
            ConnectionOption.SuppressConnectionErrors);

        ServiceRequestTracker.processingPendingAdmins(cmd)
            .setRequestName("MARGetDetailsReportRequest");

        showProgressBar();

        // The callback works through the client argument rather than the enclosing instance. An
        // error shows the order-details message together with the error; a success builds and
        // shows the page.
        cmd.beginExecute(OrderDetailsFragment.this,
        	new ServiceCallback<GetDetailsReport.Request, GetDetailsReport.Response, OrderDetailsFragment>()
        {
			@Override
			public void didFinish(
                OrderDetailsFragment client,
                Command<GetDetailsReport.Request, GetDetailsReport.Response> cmd)
			{
                if (cmd.hasError())
                {
                    client.showError(
                        client.getString(MarStrings.orderDetailsError), cmd.getError());
                }
                else
                {
                    client.onDetailsReceived(cmd.getResponse().getReport());
                    client.showContent();
                }
            }
        });
    }

	/**
	 * Wraps the report body in a full page with viewport limits, phone-number detection turned
	 * off, the MAROrderDetails.css stylesheet resolved against the asset base URL used by
	 * showHtml, and the inline colour rules.
	 */
	private void onDetailsReceived(String htmlBody)
    {
        StringBuilder output = new StringBuilder();
        output.append("<HTML xmlns=\"http://www.w3.org/1999/xhtml\">" +
            "<HEAD><meta name=\"format-detection\" content=\"telephone=no\" />" +
            "<meta name=\"viewport\" content=\"width=device-width; " +
            "initial-scale=1.0; maximum-scale=2.0;\"/>" +
            "<link rel=\"stylesheet\" type=\"text/css\" " +
            "href=\"MAROrderDetails.css\" />");

        output.append("<style type=\"text/css\">");

        appendColorStyles(output);
        output.append("</HEAD><BODY>").append(htmlBody)
            .append("</BODY></HTML>");

        // Cached so later resumes and recreation reuse the page.
        orderDetailsHtml = output.toString();
        showHtml(orderDetailsHtml);

        Fragment parentFragment = getParentFragment();

        // A parent that implements AdminTimeHost is told the admin time once details arrive;
        // without such a parent the fragment works on its own.
        if (parentFragment != null && parentFragment instanceof AdminTimeHost)
    		((AdminTimeHost)parentFragment).onAdminTimeChanged(adminTime);
    }

	private void onLinkClicked(String link)
    {
        ((MessageCallback)getFragmentHost()).onMessage(link);
    }

	private void showHtml(String html)
    {
		// The asset base URL makes relative references such as the stylesheet load from the app's
		// assets, and the remembered offset is reapplied after the load.
		webView.loadDataWithBaseURL("file:///android_asset/",
            html, "text/html", "utf-8", null);
        webView.scrollBy(0, scrollPosition);
    }
}
