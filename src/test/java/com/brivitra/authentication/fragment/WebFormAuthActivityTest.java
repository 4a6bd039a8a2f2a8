/*
 * Opens WebFormAuthActivity under Robolectric in a signed-in session and drives its WebView client
 * by hand. open installs a connected application context, starts the session timeout, and launches
 * the activity with the intent FACTORY builds for the form address. One test checks the first load
 * and which URLs the client takes over, then reads the token response from the finishing
 * activity's result. The other checks that back finishes it with a different result code.
 */
package com.brivitra.authentication.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.authentication.webform.model.WebFormAuthResponse;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/** The web sign-in form a web-form step opens: it loads the form's address, and the page the form ends on hands its token back to the step; back cancels. */
@RunWith(RobolectricTestRunner.class)
public class WebFormAuthActivityTest {
    /**
     * Minimal main-frame GET request with no redirect, gesture or headers, enough to call
     * shouldOverrideUrlLoading directly.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private WebFormAuthActivity open() throws Exception {
        // The form is opened inside a signed-in session.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setServerInfo(new ServerInfo());
        // The .invalid domain is reserved and never resolves, so no real server is reached.
        Connection connection = new Connection(new URL("https://server.invalid/"));
        connection.connect(settings);
        // The 1800 session timeout is set after connect and started on the application before the
        // activity opens.
        settings.setSessionTimeout(1800);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        ((HaikuApplication) RuntimeEnvironment.getApplication()).startSessionTimeout(settings);
        WebFormAuthActivity activity = Robolectric.buildActivity(WebFormAuthActivity.class,
                WebFormAuthActivity.FACTORY.createIntent(RuntimeEnvironment.getApplication(), "https://idp.invalid/form")).setup().get();
        // Idles the main looper so work posted during setup has run before the test inspects the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theFormsLastPageHandsItsTokenBack() throws Exception {
        WebFormAuthActivity activity = open();
        WebView form = findWebView(activity.getWindow().getDecorView());
        assertEquals("https://idp.invalid/form", shadowOf(form).getLastLoadedUrl());

        // A page of the form itself stays in the view.
        assertFalse(shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, request("https://idp.invalid/form/next")));
        // A URL carrying token and passThroughHeaders is taken over: the client returns true and
        // the activity finishes with the token.
        assertTrue(shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, request("https://idp.invalid/done?token=form-token&passThroughHeaders=true")));

        assertTrue(activity.isFinishing());
        // 3567 is the result code for a returned token; back gives 2766 below.
        assertEquals(3567, shadowOf(activity).getResultCode());
        // The response travels as a Serializable extra named AuthResponse; passThroughHeaders=true
        // in the query makes getPassThroughHeaders() true.
        WebFormAuthResponse response = (WebFormAuthResponse) shadowOf(activity).getResultIntent().getSerializableExtra("AuthResponse");
        assertEquals("form-token", response.getToken());
        assertTrue(response.getPassThroughHeaders());
    }

    @Test
    public void backCancelsTheForm() throws Exception {
        WebFormAuthActivity activity = open();
        // Back alone finishes the activity, with result code 2766.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(2766, shadowOf(activity).getResultCode());
    }

    /**
     * Depth-first search from the decor view for the first WebView; null when there is none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
