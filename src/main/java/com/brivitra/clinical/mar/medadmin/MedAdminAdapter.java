/*
 * Backs a RecyclerView of header rows and HTML cards built from ListItem2 items. Each item's
 * ItemType value serves as the view type, which decides both the holder created and the cast made
 * when binding. Card holders create their WebView lazily and are all kept in a list, so that
 * releaseWebViews can free every WebView, including those of recycled holders.
 */
package com.brivitra.clinical.mar.medadmin;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MedAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final List<ListItem2> items;
  /**
   * Holders are only ever added, so the list holds every card holder this adapter has created.
   */
  private final List<WebViewHolder> webViewHolders = new ArrayList();

  public static class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView bodyView;
    private final TextView headerView;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      this.headerView = (TextView) itemView.findViewById(MarIds.header_text);
      this.bodyView = (TextView) itemView.findViewById(MarIds.body_text);
    }

    /**
     * Only a subtitle that is not empty or blank is written and made visible.
     */
    private void setBodyText(String subtitle) {
      if (!TextHelper.isEmptyOrBlank(subtitle, true)) {
        this.bodyView.setText(subtitle);
        this.bodyView.setVisibility(View.VISIBLE);
      } else {
        this.bodyView.setText("");
        this.bodyView.setVisibility(View.GONE);
      }
    }

    private void setHeaderText(String headerText) {
      this.headerView.setText(headerText);
    }
  }

  public static class WebViewHolder extends RecyclerView.ViewHolder {
    private final FrameLayout container;
    private WebView webView;

    public WebViewHolder(View itemView) {
      super(itemView);
      this.container = (FrameLayout) itemView.findViewById(MarIds.web_view_container);
    }

    /**
     * Creates the WebView on first use and reuses it until releaseWebView. The container is
     * cleared first so it holds exactly one WebView, with a transparent background and no scroll
     * bars.
     */
    private WebView ensureWebView() {
      if (this.webView == null) {
        WebView webView = WebViewHelper.createWebView(this.itemView.getContext());
        this.webView = webView;
        webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setLayerType(0, null);
        this.container.removeAllViews();
        this.container.addView(this.webView);
      }
      return this.webView;
    }

    public void loadHtml(String html) {
      // The asset base URL lets relative references in the HTML resolve to app assets.
      ensureWebView().loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /**
     * After release the holder may be bound again, and loadHtml then builds a new WebView.
     */
    public void releaseWebView() {
      WebViewHelper.destroyWebView(this.webView);
      this.container.removeAllViews();
      this.webView = null;
    }
  }

  public MedAdminAdapter(List<ListItem2> items) {
    this.items = items;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Yields 0 for HEADER and 1 for CARDVIEW.
    return this.items.get(position).getType().getValue();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The casts rely on the item type: CARDVIEW items must be CardItem, and any other type must be
    // a HeaderItem.
    if (getItemViewType(position) == ItemType.CARDVIEW.getValue()) {
      ((WebViewHolder) holder).loadHtml(((CardItem) this.items.get(position)).getText());
      return;
    }
    HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
    headerHolder.setHeaderText(((HeaderItem) this.items.get(position)).getHeaderText());
    headerHolder.setBodyText(((HeaderItem) this.items.get(position)).getSubtitle());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Every type other than CARDVIEW gets a header holder.
    if (viewType == ItemType.CARDVIEW.getValue()) {
      View view = LayoutInflater.from(parent.getContext()).inflate(MarLayouts.interaction_card_item, parent, false);
      WebViewHolder holder = new WebViewHolder(view);
      this.webViewHolders.add(holder);
      return holder;
    }
    View view = LayoutInflater.from(parent.getContext()).inflate(MarLayouts.interaction_header_item, parent, false);
    return new HeaderViewHolder(view);
  }

  /**
   * Holders stay in the list after release, so calling this again releases them again.
   */
  public void releaseWebViews() {
    for (WebViewHolder element : this.webViewHolders) {
      element.releaseWebView();
    }
  }
}
