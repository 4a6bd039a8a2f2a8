/*
 * A script for the page a WebViewHost shows, written as a "javascript:" URL; run evaluates the
 * script in a web view.
 */
package com.brivitra.haiku.android.infrastructure.webviewbrowser;

import android.webkit.WebView;

public class JavaScriptCommand {
    private static final String SCHEME = "javascript:";

    private final String command;

    public JavaScriptCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void run(WebView webView) {
        String script = command.startsWith(SCHEME) ? command.substring(SCHEME.length()) : command;
        webView.evaluateJavascript(script, null);
    }
}
