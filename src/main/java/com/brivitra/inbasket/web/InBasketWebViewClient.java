/*
 * The web view client of the in-basket's message and report views (their links as the app's
 * report views handle them); the message screens add their own links.
 */
package com.brivitra.inbasket.web;

import android.content.Context;

import com.brivitra.haiku.android.infrastructure.view.EpicWebViewClient;

public class InBasketWebViewClient extends EpicWebViewClient {
    public InBasketWebViewClient(Context context, boolean openOthersInBrowser) {
        super(context, openOthersInBrowser);
    }
}
