/*
 * The in-app browser as screens other than the components' browser start it (the MAR, flowsheet
 * links, advisories): WebViewFragment with its argument builders.
 */
package com.brivitra.haiku.android.infrastructure.webviewbrowser;

public class WebViewBrowserFragment extends WebViewFragment {
}
