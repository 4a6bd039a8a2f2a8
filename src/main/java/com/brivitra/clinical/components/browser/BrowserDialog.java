/*
 * Shows a web page in a dialog: a toolbar with a close icon plus back and forward menu items sits
 * above a BrowserFragment added as a child fragment. The dialog's own arguments are handed
 * unchanged to that fragment, and the dialog registers itself as the fragment's load-state
 * listener so each page start or finish updates which navigation items are enabled. Callers build
 * the arguments with createArguments before showing the dialog.
 */
package com.brivitra.clinical.components.browser;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.components.ComponentLayouts;
import com.brivitra.clinical.components.RawResIds;
import com.brivitra.clinical.components.ThemeAttrs;
import com.brivitra.clinical.components.ViewIds;
import com.brivitra.clinical.components.ViewResIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.LoadStateListener;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewFragment;

import androidx.appcompat.widget.ThemeUtils;

public class BrowserDialog extends BaseDialogFragment implements LoadStateListener {

    private Toolbar toolbar;
    private BrowserFragment browser;

    /**
     * Wraps the URL and title in the same argument format WebViewFragment reads, with its boolean
     * option set to false.
     */
    public static Bundle createArguments(String url, String title) {
        return WebViewFragment.buildArguments(url, false, title);
    }

    private void setItemEnabled(MenuItem item, boolean enabled) {
        if (item == null) {
            return;
        }
        item.setEnabled(enabled);
        // Disabled items keep their icon but at alpha 77 of the 0 to 255 range, about 30 percent
        // opacity, so they look greyed out; a null item or icon is skipped.
        int alpha = enabled ? 255 : 77;
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void onLoadFinished() {
        // Forward mirrors the web view's history; back is re-enabled once a load completes.
        setItemEnabled(toolbar.getMenu().findItem(ViewIds.forwardItem), browser.canGoForward());
        setItemEnabled(toolbar.getMenu().findItem(ViewIds.backItem), true);
    }

    @Override
    public void onLoadStarted() {
        setItemEnabled(toolbar.getMenu().findItem(ViewIds.forwardItem), browser.canGoForward());
        // Back is disabled while a page loads, so it cannot be pressed during a pending load; it
        // returns in onLoadFinished.
        setItemEnabled(toolbar.getMenu().findItem(ViewIds.backItem), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog title is drawn since the toolbar supplies the header.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogLayout = inflater.inflate(ComponentLayouts.browserDialogLayout, container);
        toolbar = (Toolbar) dialogLayout.findViewById(ViewIds.toolbar);
        toolbar.setBackgroundColor(ThemeUtils.getThemeAttrColor(getContext(), ThemeAttrs.toolbarBackground));
        toolbar.inflateMenu(RawResIds.placeholderRes);
        toolbar.setNavigationIcon(ViewResIds.titleRes);
        // The navigation icon closes the whole dialog rather than stepping back in page history.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BrowserDialog.this.dismiss();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Back and forward report the click as handled even if the browser is not yet
                // created, so the event is not passed on; any other item returns false.
                if (itemId == ViewIds.forwardItem) {
                    if (browser != null) {
                        browser.goForward();
                    }
                    return true;
                }
                if (itemId == ViewIds.backItem) {
                    if (browser != null) {
                        browser.goBack();
                    }
                    return true;
                }

                return false;
            }
        });

        // The toolbar is assigned before the fragment and listener are set up, because the load
        // callbacks dereference toolbar and would fail if a load began before it existed.
        browser = (BrowserFragment) getChildFragmentManager().findFragmentById(ViewIds.browserContainer);
        if (browser == null) {
            browser = new BrowserFragment();
            browser.setArguments(this.getArguments());
            browser.setListener(this);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(ViewIds.browserContainer, browser);
            transaction.commit();
        } else {
            browser.setListener(this);
        }

        return dialogLayout;
    }

}
