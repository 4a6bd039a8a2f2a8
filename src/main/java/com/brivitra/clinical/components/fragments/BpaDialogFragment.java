/*
 * Shows BPA alert HTML in a WebView inside an untitled dialog with accept and cancel buttons, and
 * tells the host the choice only after it has been logged. onCreateSecure reads back the arguments
 * built by createArguments, onCreateView builds the view, and onResume loads the HTML and maps the
 * back key to cancel. Accept, cancel and back all go through logBpaAction, which loggingBpa
 * guards; logBpaAlertsFinish clears the guard, then either re-enables the buttons on error or
 * dismisses the dialog and calls onBpaResult.
 */
package com.brivitra.clinical.components.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.clinical.components.ComponentLayouts;
import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.ViewIds;
import com.brivitra.clinical.components.callbacks.BpaResultListener;
import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.clinical.model.services.LogBpa;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that displays the BPA html content to the user as well as a
 * cancel and save button.
 */
public abstract class BpaDialogFragment<T extends BpaResultListener> extends NavigationAwareDialog<T> {

    private static final String ARG_HTML = "bpaDialogFragment.html";
    private static final String ARG_ALERTS = "bpaDialogFragment.alerts";
    private static final String ARG_LOGGING_BPA = "bpaDialogFragment.loggingBPA";

    protected static Bundle createArguments(String html, List<String> alerts) {
        Bundle args = new Bundle();

        args.putString(ARG_HTML, html);
        // putStringArrayList needs an ArrayList, so an ArrayList is stored as is and any other
        // List is copied; a null alerts list makes the copy throw NullPointerException.
        if (alerts instanceof ArrayList) {
            args.putStringArrayList(ARG_ALERTS, (ArrayList<String>) alerts);
        } else {
            args.putStringArrayList(ARG_ALERTS, new ArrayList<>(alerts));
        }
        // The guard always starts cleared for a new dialog.
        args.putBoolean(ARG_LOGGING_BPA, false);

        return args;
    }

    /**
     * Subclasses supply the State sent with every logged action.
     */
    protected abstract State getState();

    protected String html;
    protected List<String> alerts;
    protected WebView webView;
    protected FrameLayout container;
    protected Button acceptButton, cancelButton;
    /**
     * True while a log request is outstanding, so double taps or a back press after a tap send
     * only one request.
     */
    private boolean loggingBpa;
    protected MedHeaderView headerView;

    @Override
    public void onCreateSecure(Bundle securePreviousState) {
        super.onCreateSecure(securePreviousState);

        Bundle args = getSecureArguments();
        html = args.getString(ARG_HTML);
        alerts = args.getStringArrayList(ARG_ALERTS);

        loggingBpa = args.getBoolean(ARG_LOGGING_BPA);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ComponentLayouts.bpaDialog, container, false);

        TextView title = v.findViewById(ViewIds.bpaTitle);
        title.setText(ComponentStrings.bpaTitle);

        headerView = v.findViewById(ViewIds.medHeader);

        // Built in code rather than from the layout, and added to the container below, so
        // onDestroyView can release it.
        webView = WebViewHelper.createWebView(getHostActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down, up and move touches refresh the application session, but only on an
                // authenticated connection.
                if (getEpicConnection() != null && getEpicConnection().isConnectionAuthenticated()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE:
                            ((HaikuApplication) getHostActivity().getApplication()).refreshSession();
                            break;
                        default:
                            break;
                    }
                }
                // Returning false leaves the touch to the WebView for scrolling and links.
                return false;
            }
        });

        this.container = v.findViewById(ViewIds.webViewContainer);
        this.container.removeAllViews();
        this.container.addView(webView);

        acceptButton = v.findViewById(ViewIds.acceptButton);
        cancelButton = v.findViewById(ViewIds.cancelButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled until logBpaAlertsFinish re-enables them after an
                // error or dismisses the dialog.
                acceptButton.setEnabled(false);
                cancelButton.setEnabled(false);
                logBpaAction(LogBpa.BpaUserAction.Continue);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptButton.setEnabled(false);
                cancelButton.setEnabled(false);
                logBpaAction(LogBpa.BpaUserAction.Cancel);
            }
        });

        return v;
    }

    /**
     * Sends one LogBPA request with the action, current State and alerts, passing this fragment
     * along; calls made while loggingBpa is set do nothing.
     */
    protected void logBpaAction(LogBpa.BpaUserAction action) {
        if(!loggingBpa) {
            loggingBpa = true;
            LogBpa.logBpa(getEpicConnection(), action, getState(), alerts, this);
        }
    }

    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.LogBPA")
    protected void logBpaAlertsFinish(Command<LogBpa.Request, LogBpa.Response> command) {

        // Cleared first so the user can retry after an error.
        loggingBpa = false;
        if (command.hasError()) {
            if (acceptButton != null) {
                acceptButton.setEnabled(true);
            }
            if (cancelButton != null) {
                cancelButton.setEnabled(true);
            }
        } else {
            dismiss();
            // The result comes from the logged request's action code: Continue gives true, while
            // Cancel or any other code gives false.
            if (command.getRequest().getAction() == LogBpa.BpaUserAction.Continue.getValue().intValue()) {
                getFragmentHost().onBpaResult(true);
            } else {
                getFragmentHost().onBpaResult(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The WebView leaves the hierarchy before it is released, and the field is nulled so no
        // released instance stays reachable.
        if (container != null) {
            container.removeAllViews();
        }
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, with bundled assets as the base URL so relative references in
        // the HTML resolve there.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        getDialog().setCanceledOnTouchOutside(false);

        //When the back button is pressed while the alerts dialog is shown
        // we want to treat it the same as clicking the cancel button
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up is acted on, so one press sends at most one cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    logBpaAction(LogBpa.BpaUserAction.Cancel);

                    // Return true to consume the event so the dialog is not cancelled by default
                    return true;
                }

                return false;
            }
        });
    }
}
