/*
 * The app's web view, the base of the screens' report and message views (ClickableWebView and the
 * in-basket report views), declared in their layouts. A report's links may choose one of the
 * results it shows; the view's EcmdCallback hears that.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EpicWebView extends WebView {
    /** Hears a report link choosing a result. */
    public interface EcmdCallback {
        void onResultSelected(String orderDat);
    }

    private EcmdCallback ecmdCallback;

    public EpicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcmdCallback getEcmdCallback() {
        return ecmdCallback;
    }

    public void setEcmdCallback(EcmdCallback ecmdCallback) {
        this.ecmdCallback = ecmdCallback;
    }
}
