/*
 * Renders a list of Alert items for a vitals check through the hooks of the list-rendering base
 * class. createTextView builds a title strip and createAlertView builds an AlertRenderView for
 * each alert. Title colors switch to the prevents-sign set when getPreventsSign is true. setItems
 * calls refresh instead of rebuilding when it is given a list equal to the one last shown.
 */
package com.brivitra.clinical.orders.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.clinical.orders.OrdersColorIds;
import com.brivitra.clinical.orders.OrdersDimenIds;
import com.brivitra.clinical.orders.model.Alert;
import com.brivitra.haiku.android.infrastructure.view.ItemListRenderView;
import com.brivitra.haiku.android.infrastructure.view.EpicWebView.EcmdCallback;

import java.util.ArrayList;
import java.util.List;

/* Shows each alert as a title text view followed by an Alert view */
public final class VitalsCheckAlertListRenderView extends ItemListRenderView<Alert>
{
    /**
     * Private copy of the last list passed to super.setItems, used only to detect a repeated list.
     */
    private List<Alert> cachedAlerts;
    private EcmdCallback ecmdHandler;

    public VitalsCheckAlertListRenderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EcmdCallback getEcmdHandler()
    {
        return ecmdHandler;
    }

    public void setEcmdHandler(EcmdCallback ecmdHandler)
    {
        this.ecmdHandler = ecmdHandler;
    }

    @Override
    protected View createAlertView(Alert item)
    {
        // The Ecmd handler is passed in at construction, so it must be set before items are
        // rendered.
        AlertRenderView alertRenderView = new AlertRenderView(getContext(), ecmdHandler);
        alertRenderView.setPadding(
                alertRenderView.getContext().getResources().getDimensionPixelSize(OrdersDimenIds.alertPaddingLeft),
                alertRenderView.getContext().getResources().getDimensionPixelSize(OrdersDimenIds.alertPaddingTop),
                alertRenderView.getContext().getResources().getDimensionPixelSize(OrdersDimenIds.alertPaddingRight),
                alertRenderView.getContext().getResources().getDimensionPixelSize(OrdersDimenIds.alertPaddingBottom));
        alertRenderView.setAlert(item);
        // Unsupported alerts still get a view but stay GONE and take no space. isItemVisible
        // returns true for every item, so this is the only filter.
        alertRenderView.setVisibility(Alert.isSupported(item) ? View.VISIBLE : View.GONE);

        return alertRenderView;
    }

    @Override
    protected boolean isItemVisible(Alert item)
    {
        return true;
    }

    @Override
    protected void onRenderStart()
    {
    }

    @Override
    protected View createTextView(Alert alert)
    {
        // Start with the content
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textlayoutParams);
        textView.setTextSize(18);
        textView.setText(alert.getTitle());

        int indent = textView.getContext().getResources().getDimensionPixelSize(OrdersDimenIds.alertIndent);
        int padding = textView.getContext().getResources().getDimensionPixelSize(OrdersDimenIds.alertTitlePadding);
        textView.setPadding(indent + padding, padding, padding, padding);

        // Both title colors follow getPreventsSign, matching the stripe choice AlertRenderView
        // makes for alerts that are not type 12.
        int backgroundColor =
                alert.getPreventsSign() ?
                        OrdersColorIds.preventsSignAlertStripe :
                        OrdersColorIds.normalAlertStripe;

        textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(), backgroundColor));

        int textColor =
                alert.getPreventsSign() ?
                        OrdersColorIds.preventsSignAlertTitleText :
                        OrdersColorIds.alertTitleText;

        textView.setTextColor(ContextCompat.getColor(textView.getContext(), textColor));

        return textView;
    }

    @Override
    protected void onRenderEnd()
    {
    }

    @Override
    public void setItems(List<Alert> items)
    {
        // An equal list, compared element by element through List.equals, only refreshes the
        // existing views. Anything else, including the first call or null, replaces the cache and
        // rebuilds.
        if (cachedAlerts != null && cachedAlerts.equals(items))
        {
            refresh();
        }
        else
        {
            // Copied so later changes to the caller's list cannot make it compare equal to what is
            // shown. Null clears the cache, so the next call always rebuilds.
            cachedAlerts = items != null ? new ArrayList<>(items) : null;
            super.setItems(items);
        }
    }
}
