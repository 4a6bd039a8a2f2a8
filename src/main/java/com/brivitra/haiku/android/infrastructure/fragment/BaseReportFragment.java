/*
 * Base of the screens that show a server-rendered report. The subclass names the resource client
 * of its report; the fragment loads the report through it (the progress bar shows meanwhile) and
 * shows its HTML in a web view, or the error when the load fails. A refresh loads it again when
 * the report allows it. The screen's title comes from the arguments createBaseArguments made.
 * A command link in the report runs through its command provider, with this screen as its host;
 * a provider that is done with the page (a contact type edited) closes it, as a back press would.
 */
package com.brivitra.haiku.android.infrastructure.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivitra.communication.CommandError;
import com.brivitra.communication.CommandErrorType;
import com.brivitra.haiku.android.commandprovider.CommandProvider;
import com.brivitra.haiku.android.commandprovider.CommandProviderHost;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowserListener;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.view.EpicWebViewClient;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

public abstract class BaseReportFragment extends BaseFragment<Object, Object>
        implements ResourceClientDelegate<ReportHTMLEntity>, ResourceErrorResponder, CommandProviderHost, WebViewBrowserListener {
    private static final String ARG_TITLE = "BaseReportFragment.title";

    private ResourceClient<ReportHTMLEntity> resourceClient;
    private WebView webView;
    private ReportHTMLEntity report;

    public static Bundle createBaseArguments(int screenTitleResID) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TITLE, screenTitleResID);
        return bundle;
    }

    protected abstract ResourceClient<ReportHTMLEntity> createResourceClient();

    public abstract String getPatientID();

    public abstract String getEncounterDAT();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = getArguments() != null ? getArguments().getInt(ARG_TITLE) : 0;
        if (title != 0) {
            setTitle(getString(title));
        }
        resourceClient = createResourceClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new EpicWebViewClient(inflater.getContext(), true) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return CommandProvider.runLink(url, BaseReportFragment.this) || super.shouldOverrideUrlLoading(view, url);
            }
        });
        setContentView(webView);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showProgressBar();
        resourceClient.setDelegate(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        resourceClient.setDelegate(null);
        webView = null;
        super.onDestroyView();
    }

    @Override
    public void updated(ReportHTMLEntity current, ResourceStatus status) {
        report = current;
        if (current == null || webView == null) {
            return;
        }
        webView.loadDataWithBaseURL(null, current.HtmlData != null ? current.HtmlData : "", "text/html", "utf-8", null);
        if (!status.isBusy()) {
            showContent();
        }
    }

    @Override
    public void resourceErrorUpdate(Identifier identifier, ResourceError error) {
        showError(new CommandError(CommandErrorType.ServerError, null, error.getMessage()));
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        if (report == null || report.SupportsRefresh) {
            showProgressBar();
            resourceClient.invalidate();
        } else {
            setRefreshing(false);
        }
    }

    /** Loads the report again (when it allows a refresh). */
    public void refresh() {
        onRefresh();
    }

    @Override
    public void close() {
        if (isAdded()) {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public ReportHTMLEntity getReport() {
        return report;
    }
}
