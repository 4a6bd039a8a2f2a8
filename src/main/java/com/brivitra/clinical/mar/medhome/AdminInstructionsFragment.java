/*
 * Shows one medication dose's administration instructions as HTML in a WebView built in code,
 * under a header bound to the same order and time. newArguments packs the order ID and admin time,
 * and onResume reads them back. onResume then picks the admin, binds the header, loads the HTML
 * and records that the instructions were viewed. Side navigation is turned off on resume for
 * single-admin sessions and always turned back on in onPause. onDestroyView detaches and destroys
 * the WebView.
 */
package com.brivitra.clinical.mar.medhome;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminInstructionsViewed;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.text.WebViewHelper;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.Date;

public class AdminInstructionsFragment extends BaseFragment<Object, IMarHost>
{
    public static final String className = AdminInstructionsFragment.class.getName();
    private WebView webView;
    private FrameLayout webViewContainer;
    private MedHeaderView headerView;

    /**
     * These keys must match those read in onResume; adminTime travels as a Serializable and is
     * cast back to Date there.
     */
    public static Bundle newArguments(String sOrderId, Date adminTime)
    {
        Bundle args = new Bundle();
        args.putString("AdminInstructionsFragment.orderID", sOrderId);
        args.putSerializable("AdminInstructionsFragment.adminTime", adminTime);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(MarLayouts.admin_instructions_fragment, container, false);

        headerView = mainView.findViewById(MarIds.medHeader);

        webView = WebViewHelper.createWebView(getHostActivity());
        // Colour 0 is fully transparent, so the fragment's own background shows behind the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true consumes every navigation request, so links inside the
                // instructions never load a new page in this view.
                return true;
            }
        });

        webViewContainer = mainView.findViewById(MarIds.webViewContainer);
        // Clearing first leaves exactly one child, the new WebView, in the container.
        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);

        return mainView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (webViewContainer != null)
        {
            // The WebView is taken out of its parent before WebViewHelper destroys it, and the
            // field is nulled so a repeated call skips it.
            webViewContainer.removeAllViews();
        }
        if (webView != null)
        {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Hides the document button while the instructions are on screen.
        final MenuItemWrapper docButton = MenuItemWrapper.wrap(menu.findItem(MarIds.documentButton));
        docButton.setItemVisible(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (((IMarHost)getFragmentHost()).getSession().getSessionType().isSingleAdminType())
        {
            ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(false);
        }
        String orderID = getSecureArguments().getString("AdminInstructionsFragment.orderID");
        Date adminTime = (Date) getSecureArguments().getSerializable("AdminInstructionsFragment.adminTime");
        Medication medication = ((IMarHost)getFragmentHost()).getSession().getMeds().get(orderID);
        Admin admin = null;
        // The cart's admin wins only when its administered instant equals adminTime exactly. A
        // cart admin for the same order at another time falls through to the medication's admin
        // keyed by adminTime.
        if ((((IMarHost)getFragmentHost()).getSession().getCart().getAdmins().containsKey(orderID)) && (((IMarHost)getFragmentHost()).getSession().getCart().getAdmins().get(orderID).getInstantAdministered().equals(adminTime)))
        {
            admin = ((IMarHost)getFragmentHost()).getSession().getCart().getAdmins().get(orderID);
        }
        else
        {
            admin = medication.getAdmins().get(adminTime);
        }
        // With no matching admin, the header and WebView stay unbound and no view is recorded.
        if(admin==null) return;

        headerView.bindAdministration(orderID, adminTime, getHaikuActivity(), ((IMarHost)getFragmentHost()).getSession());
        // The asset base URL lets relative references in the instruction HTML resolve to files
        // bundled in the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", medication.getAdminInstructions(), "text/html", "utf-8", null);

        AdminInstructionsViewed.saveAdminInstructionsViewed(getEpicConnection(), medication, (((IMarHost)getFragmentHost()).getSession().getMarState()), this);
    }
}
