/*
 * Handles page events and link taps for a WebView showing alert content, passing them to a
 * WebViewCallbacks listener. Every link is kept inside the app: web links and ecmd: commands go to
 * the listener, mail links are ignored and anything else shows a toast. After each page finishes
 * loading, a localized image error message is handed to the page's script.
 */
package app.bpa;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.view.BaseWebViewClient;
import com.brivitra.haiku.android.text.TextHelper;

import app.core.environment.AppEnvironment;

public class AlertWebViewClient extends BaseWebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The script runs before the listener hears that loading has finished.
        injectImageErrorText(view);

        listener.onPageLoadFinished();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        listener.onPageLoadStarted();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true in every branch stops the WebView from ever navigating by itself; mail
        // links are checked first.
        if (MailTo.isMailTo(url)) {
            return true;
        } else if (TextHelper.startsWithIgnoreCase(url, "http")) {
            listener.onUrlOpened(url);

            return true;
        } else if (TextHelper.startsWithIgnoreCase(url, "ecmd:")) {
            listener.onCommandReceived(url);

            return true;
        } else {
            Toast.makeText(context, StringIds.unsupportedLinkMessage, Toast.LENGTH_LONG).show();
            return true;
        }
    }

    private void injectImageErrorText(WebView view) {
        String execString;
        // Rover has its own image error string, while other apps will fall back to BPA image error.
        if (AppEnvironment.getInstance().getAppType() == AppType.Rover.value()) {
            execString = String.format("replaceImageErrors(\"%s\")", context.getString(StringIds.roverImageError));
        } else {
            execString = String.format("replaceImageErrors(\"%s\")", context.getString(StringIds.bpaImageError));
        }

        // The chosen string goes to the page's replaceImageErrors function, and the null callback
        // means any result is ignored.
        view.evaluateJavascript(execString, null);
    }

    private WebViewCallbacks listener;
    private Context context;

    public AlertWebViewClient(Context context, boolean useCache, WebViewCallbacks listener)
    {
        super(context, useCache);
        this.listener = listener;
        this.context = context;
    }

    public interface WebViewCallbacks {
        void onUrlOpened(String url);
        void onPageLoadStarted();
        void onCommandReceived(String command);
        void onPageLoadFinished();
    }
}
