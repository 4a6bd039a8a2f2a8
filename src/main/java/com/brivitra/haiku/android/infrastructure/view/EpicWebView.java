/*
 * The app's web view, the base of the screens' report and message views (ClickableWebView and the
 * in-basket report views), declared in their layouts.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EpicWebView extends WebView {
    public EpicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
