/*
 * Shows the leading details of a message (the server's HTML, such as the patient's HIM warning or
 * the message's highlights) on a screen of its own.
 */
package com.brivitra.inbasket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

public class DetailsFragment extends BaseFragment {
    private static final String ARG_HTML = "DetailsHtml";

    /** Null when there are no details to show. */
    public static Bundle createArguments(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString(ARG_HTML, html);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.loadDataWithBaseURL(null, requireArguments().getString(ARG_HTML), "text/html", "UTF-8", null);
        setContentView(webView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
