/*
 * Shows a results report in a web view inside its parent fragment and passes clicked results back
 * to it. createArguments packs the report identifier with the order IDs, and onCreateView connects
 * the web view, its client and this fragment as the ecmd callback. It also finds the
 * OrderSelectListener and, when the hosting pager allows paging, exposes ScrollBridge to the
 * page's JavaScript as "scrollInterface" so the report can stop or restart pager swiping. A
 * clicked result reaches onResultSelected and then the listener's selectOrder. On an error the web
 * view is hidden behind a retry button, and onRefresh reverses that; onDetach drops both parent
 * references, so callbacks after detaching would hit null.
 */
package com.brivitra.inbasket.results;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseWebFragment;
import com.brivitra.haiku.android.infrastructure.view.EpicWebView;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.PagerHost;
import com.brivitra.inbasket.PagerScrollControl;

/**
 * The {@link ResultsReportFragment} is a {@link BaseWebFragment} that shows a
 * results report, forwards selected orders to its {@link OrderSelectListener}
 * and lets the report's javascript toggle scrolling of the parent pager.
 */

public class ResultsReportFragment extends BaseWebFragment implements ReportWebViewClient.EcmdCallback {

    /**
     * Controls scrolling of the parent pager, if there is one
     */
    private PagerScrollControl pagerController;

    /**
     * The bridge the report's javascript calls, if there is a parent pager
     */
    private ScrollBridge scrollBridge;

    /**
     * Retry button associated with error retry
     */
    private View retryButton;

    /**
     * The fragment that is listening for ecmd calls to come back from this
     * one. In most cases, this is {@link ResultsSummaryFragment}
     */
    private OrderSelectListener orderSelectListener;

    /**
     * Creates a Bundle to be used by an instance of {@link ResultsReportFragment}. The
     * queryParameters are passed along to the base class.
     * @param queryParameters The query parameters that are passed along to the base class.
     * @param orderIds The orderIds that are passed along in the arguments bundle of the newly created instance.
     * @return A Bundle to be used by an instance of {@link ResultsReportFragment}
     */
    public static Bundle createArguments(GetReportHTMLIdentifier queryParameters, String[] orderIds)
    {
        Bundle bundle = createWebArguments(queryParameters);
        // The key "OrderIDs" must match the one read back in onCreateSecure.
        bundle.putStringArray("OrderIDs", orderIds);
        return bundle;
    }

    /**
     * Implements as interface that is used to provide a callback from which
     * this interacts with another fragment in the case that a user has clicked
     * on a result linked in a Results Detail Report.
     */
    public interface OrderSelectListener
    {
        /**
         * Called when a user has clicked on a result in a detail report.
         * @param orderId The orderId of the result within a {@link ResultsMessage}
         */
        void selectOrder(String orderId);
    }

    /**
     * Forwards the selected order to the {@link OrderSelectListener}.
     */
    @Override
    public void onResultSelected(String orderDat)
    {
        // The value is handed on as an order ID; ResultsSummaryFragment looks it up with
        // getOrderIDIndex. The listener is null after onDetach.
        orderSelectListener.selectOrder(orderDat);
    }

    /**
     * Joins the passed orderIds into one String.
     * @param orderIds A String array of orderIds.
     * @return Returns a String of
     * orderIds separated by "|" characters, or an empty String in the case that {@code orderIds} is null or empty.
     */
    public String joinOrderIds(String[] orderIds) {
        // E.g. {"a","b","c"} gives "a|b|c"; a single element is returned as it is, and a null or
        // empty array gives "".
        String orderIDList = "";
        if (orderIds != null && orderIds.length != 0) {
            orderIDList = orderIds[0];
            if (orderIds.length == 1) {
                return orderIDList;
            }
            for (int i = 1; i < orderIds.length; i++) {
                orderIDList += "|" + orderIds[i];
            }
        }

        return orderIDList;
    }

    /**
     * Determines whether the hosting pager has paging enabled, in which case
     * javascript may control the pager scrolling.
     * @return True if paging is enabled on the hosting pager.
     */
    public boolean hasPagerParent() {
        // The host found from the parent fragment must have a launcher that is a PagerHost, or
        // this cast throws.
        PagerHost pagerHost = (PagerHost) ActivityServiceLocator.locate(getParentFragment(), BaseMessageFragment.FragmentHost.class).getFragmentLauncher();
        return pagerHost.isPagingEnabled();
    }

     @Override
     public void onCreateSecure(Bundle savedInstanceState) {
         super.onCreateSecure(savedInstanceState);

         // Reads the array that createArguments stored.
         joinOrderIds(getArguments().getStringArray("OrderIDs"));
     }

    /***
     * Implementation of onCreateView that enabled scroll communication from javascript.
     * Also inflates the retry control to detect error cases.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // Inflated without a parent; the fragment framework attaches the returned view.
        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(InBasketLayouts.results_report_fragment, null);

        webView = (EpicWebView) rootLayout.findViewById(InBasketIds.report_web_view);

        // Render in software on API 16
        if (Build.VERSION.SDK_INT == 16)
        {
            // On API 16 only, the web view draws with a software layer instead of hardware.
            webView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        }

        // This fragment takes ecmd callbacks both from the web view directly and from the
        // ReportWebViewClient below.
        webView.setEcmdCallback(this);

        webView.setWebViewClient(new ReportWebViewClient(getContext(), false, this));

        // The boolean argument is passed through to locateOrRegister as shown; the result is kept
        // until onDetach.
        orderSelectListener = ActivityServiceLocator.locateOrRegister(this, OrderSelectListener.class, true);

        // When the host has paging disabled, no bridge is added and pagerController stays null,
        // which onResume checks.
        if (hasPagerParent()) {
            // get the current pager control
            pagerController = ActivityServiceLocator.locate(getParentFragment(), PagerScrollControl.class);
            scrollBridge = new ScrollBridge(pagerController);
            // The page's JavaScript calls the bridge methods under the name "scrollInterface", so
            // renaming it breaks the report's scroll control.
            webView.addJavascriptInterface(scrollBridge, "scrollInterface");
        }

        //Setup retries if we get a webview error
        retryButton = rootLayout.findViewById(InBasketIds.retry_button);
        // The retry button calls onRefresh directly, which shows the web view again before
        // reloading.
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Retry getReport call
                onRefresh();
            }
        });

        return rootLayout;
    }

    /**
     * Exposes pager scrolling functions to the {@link EpicWebView}'s javascript.
     */
    public final static class ScrollBridge {

        /**
         * Callback object for the Pager
         */
        private volatile PagerScrollControl pagerController;

        /**
         * Constructs a new ScrollBridge from the passed {@link PagerScrollControl}
         * @param pager The View pager to be scrolled from javascript
         */
        public ScrollBridge (PagerScrollControl pager) {
            // onDetach clears this reference after turning paging back on.
            pagerController = pager;
        }

        /**
         * Disable scrolling of the pager
         */
        @JavascriptInterface
        public void disablePagerScroll() {
            // Called from page JavaScript; WebView runs such methods on its own thread, not the UI
            // thread.
            PagerScrollControl pager = pagerController;
            if (pager != null) {
                pager.setPagingEnabled(false);
            }
        }

        /**
         * Enable scrolling of the pager
         */
        @JavascriptInterface
        public void enablePagerScroll() {
            PagerScrollControl pager = pagerController;
            if (pager != null) {
                pager.setPagingEnabled(true);
            }
        }
    }

    /**
     * Overridden to cleanup object pointers to parent fragment.
     */
    @Override
    public void onDetach( ) {
        super.onDetach();

        // Paging goes back on, so a page that turned it off cannot leave it off, and the bridge
        // drops the control too. Dropping the references keeps the detached fragment from holding
        // onto its parent.
        if (pagerController != null) {
            pagerController.setPagingEnabled(true);
        }
        if (scrollBridge != null) {
            scrollBridge.pagerController = null;
        }
        pagerController = null;
        orderSelectListener = null;
    }

    /**
     * Shows the web view again and hides the retry control before refreshing.
     */
    @Override
    protected void onRefresh()
    {
        // Make web view accessible again in case this was an error refresh
        webView.setVisibility(View.VISIBLE);
        // Reverses showError: the web view returns and the retry button hides before the base
        // refresh runs.
        retryButton.setVisibility(View.GONE);

        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Controller can be null when there is no scroll pager
        if (pagerController != null) {
            // Ensure when this fragment is shown that its scrollable
            pagerController.setPagingEnabled(true);
        }
    }

    /**
     * Hides the web view and shows the retry control when an error is received.
     */
    @Override
    public void showError(CharSequence title, CommandError error)
    {
        // INVISIBLE rather than GONE keeps the web view's space in the layout while the retry
        // button shows.
        webView.setVisibility(View.INVISIBLE);
        // Enable retry
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Refresh is not supported.
     * @return false
     */
    @Override
    protected boolean getSupportsRefresh()
    {
        // Always false, so the base class treats refresh as unsupported for this fragment.
        return false;
    }
}
