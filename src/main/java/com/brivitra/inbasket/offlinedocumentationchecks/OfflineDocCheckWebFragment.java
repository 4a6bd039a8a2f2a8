/*
 * Hosts the offline documentation check report in an EpicWebView and swaps it for a retry button
 * when loading fails. If the host's fragment launcher has paging enabled, the page gets a
 * JavaScript bridge named scrollInterface through which it can turn pager swiping off and on.
 * onResume turns paging back on, and onDetach drops the control, so a page that disabled paging
 * cannot leave it disabled after the fragment returns or goes. BaseWebFragment drives loading and
 * calls showError and onRefresh.
 */
package com.brivitra.inbasket.offlinedocumentationchecks;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseWebFragment;
import com.brivitra.haiku.android.infrastructure.view.EpicWebView;
import com.brivitra.haiku.android.infrastructure.view.EpicWebViewClient;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.PagerHost;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.PagerScrollControl;
import com.brivitra.inbasket.InBasketHostFragment;

public class OfflineDocCheckWebFragment extends BaseWebFragment {
   private PagerScrollControl pagerScrollControl;
   private PagerScrollBridge pagerScrollBridge;
   private View retryView;

   /**
    * Locates the host fragment from the parent fragment and casts its fragment launcher to
    * BaseMessageFragment, so the launcher must be one for this call to succeed.
    */
   public boolean hasPagerScroll() {
      return ((PagerHost)ActivityServiceLocator.locate(getParentFragment(), InBasketHostFragment.class)
            .getFragmentLauncher()).isPagingEnabled();
   }

   @SuppressLint("AddJavascriptInterface")
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final RelativeLayout rootView = (RelativeLayout)inflater.inflate(InBasketLayouts.offlineDocCheckWebReport, null);
      webView = (EpicWebView)rootView.findViewById(InBasketIds.webView);
      // The software layer is applied only on exactly API level 16, not on later versions.
      if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
         webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
      webView.setEcmdCallback(this);
      webView.setWebViewClient(new EpicWebViewClient(getContext(), false));

      // The bridge is attached only when paging is enabled, so pagerScrollControl stays null
      // otherwise and onResume skips it.
      if(hasPagerScroll()) {
         // acquire the pager scroll control so the page can disable paging
         pagerScrollControl = ActivityServiceLocator.locate(getParentFragment(), PagerScrollControl.class);
         final PagerScrollBridge bridge = new PagerScrollBridge(pagerScrollControl);
         webView.addJavascriptInterface(bridge, "scrollInterface");
         pagerScrollBridge = bridge;

      }

      retryView = rootView.findViewById(InBasketIds.retryButton);
      retryView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View v) {
            onRefresh();
         }
      });

      return rootView;
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // Clearing the control stops onResume from using it after detach; the bridge made earlier
      // drops its reference too, after paging is turned back on.
      if(pagerScrollControl != null) {
         pagerScrollControl.setPagingEnabled(true);
      }
      if(pagerScrollBridge != null) {
         pagerScrollBridge.control = null;
         pagerScrollBridge = null;
      }
      pagerScrollControl = null;
   }

   @Override
   protected void onRefresh() {
      // Undoes showError before the base class reloads, so a retry shows the web view again and
      // hides the retry button.
      webView.setVisibility(View.VISIBLE);
      retryView.setVisibility(View.GONE);

      super.onRefresh();
   }

   @Override
   public void onResume() {
      super.onResume();

      // reenable
      if(pagerScrollControl != null) {
         // Turns paging back on in case the page disabled it and never re-enabled it before the
         // fragment left the foreground.
         pagerScrollControl.setPagingEnabled(true);
      }
   }

   @Override
   public void showError(CharSequence title, CommandError commandError) {
      // hide the webview and show the retry button
      webView.setVisibility(View.INVISIBLE);
      retryView.setVisibility(View.VISIBLE);
   }

   @Override
   protected boolean getSupportsRefresh() {
      // a failed load shows a retry button instead
      return false;
   }

   public static final class PagerScrollBridge {
      private volatile PagerScrollControl control;

      public PagerScrollBridge(final PagerScrollControl control) {
         this.control = control;
      }

      @JavascriptInterface
      public void disablePagerScroll() {
         final PagerScrollControl current = control;
         if(current != null) {
            current.setPagingEnabled(false);
         }
      }

      @JavascriptInterface
      public void enablePagerScroll() {
         final PagerScrollControl current = control;
         if(current != null) {
            current.setPagingEnabled(true);
         }
      }
   }
}
