/*
 * Base of the in-basket's report views: a server report (GetReportHTMLIdentifier in the arguments)
 * loaded through its resource client into the subclass's web view (webView, set in its
 * onCreateView). Errors reach showError(title, error); a refresh loads the report again.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.brivitra.communication.CommandError;
import com.brivitra.communication.CommandErrorType;
import com.brivitra.haiku.android.infrastructure.view.EpicWebView;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportHTMLEntity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

/**
 * Loads a server report into the subclass's web view. The report's identifier comes in the
 * arguments from createArguments. Once the view exists, the fragment asks the application for a
 * resource client for that identifier and registers itself as the client's delegate. Each update
 * the client delivers replaces the page, and each error the client reports takes the content's
 * place. The subclass must assign webView before content arrives, or those updates are dropped.
 */
public abstract class BaseWebFragment extends BaseFragment<Object, Object>
        implements ResourceClientDelegate<ReportHTMLEntity>, ResourceErrorResponder, EpicWebView.EcmdCallback {
    private static final String ARG_IDENTIFIER = "BaseWebFragment.identifier";

    protected EpicWebView webView;
    private ResourceClient<ReportHTMLEntity> resourceClient;

    public static Bundle createArguments(GetReportHTMLIdentifier identifier) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_IDENTIFIER, identifier);
        return bundle;
    }

    protected static Bundle createWebArguments(GetReportHTMLIdentifier identifier) {
        return createArguments(identifier);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when the fragment was created without arguments, so it must be
        // built with createArguments or createWebArguments.
        resourceClient = getHaikuApplication().getClientFor((GetReportHTMLIdentifier) requireArguments().getSerializable(ARG_IDENTIFIER));
        resourceClient.setDelegate(this);
    }

    @Override
    public void onDestroyView() {
        // The null check is needed because the client is only set once onViewCreated has run.
        // Clearing the delegate stops updates from reaching this fragment after its views are
        // gone.
        if (resourceClient != null) {
            resourceClient.setDelegate(null);
        }
        super.onDestroyView();
    }

    @Override
    public void updated(ReportHTMLEntity current, ResourceStatus status) {
        // When the entity is null or webView is not yet set, the page is left as it was.
        if (current != null && webView != null) {
            // A null HtmlData loads an empty page rather than failing.
            webView.loadDataWithBaseURL(null, current.HtmlData != null ? current.HtmlData : "", "text/html", "utf-8", null);
        }
    }

    @Override
    public void resourceErrorUpdate(Identifier identifier, ResourceError error) {
        // The resource error's message is used both as the text shown and as the message of the
        // CommandError passed along as its cause.
        showError(error.getMessage(), new CommandError(CommandErrorType.ServerError, null, error.getMessage()));
    }

    @Override
    protected void onRefresh() {
        // The super call clears any shown error before the client is invalidated.
        super.onRefresh();
        if (resourceClient != null) {
            resourceClient.invalidate();
        }
    }

    /** A report link chose one of the results it shows; only the results report acts on it. */
    @Override
    public void onResultSelected(String orderDat) {
    }
}
