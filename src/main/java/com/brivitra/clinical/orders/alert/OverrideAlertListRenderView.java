/*
 * Renders a vertical list of override alerts, each as a title strip followed by an
 * OverrideAlertView. It tells one OnRenderFinishedListener once every alert view has finished
 * rendering. setAlerts rebuilds the children and sets a pending counter to the number of alerts.
 * Each child's render callback lowers that counter, and when it reaches zero the listener fires
 * after a short delay. A click on an alert view is forwarded with its alert to the current
 * OverrideListener. The Ecmd callback must be set before setAlerts, because each view receives it
 * when it is created.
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
import com.brivitra.clinical.orders.OrdersDrawableIds;
import com.brivitra.clinical.orders.signing.OverrideAlertView;
import com.brivitra.haiku.android.infrastructure.view.OnRenderFinishedListener;
import com.brivitra.haiku.android.infrastructure.view.RenderView;
import com.brivitra.haiku.android.infrastructure.view.RequiredTextView;
import com.brivitra.haiku.android.infrastructure.view.EpicWebView.EcmdCallback;

import java.util.ArrayList;

/**
 * T ties the listener's callback to the concrete alert type passed to setAlerts.
 */
public final class OverrideAlertListRenderView<T extends OverrideAlert> extends LinearLayout implements RenderView
{
    /**
     * Receives the exact alert object whose view was clicked.
     */
    public interface OverrideListener<T>
    {
        void onOverrideSelected(T overrideAlert);
    }

    public OverrideAlertListRenderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public OverrideAlertListRenderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    private T[] overrideAlerts;
    private OverrideListener<T> overrideListener;
    private final ArrayList<OverrideAlertView> overrideViews = new ArrayList<>();
    private EcmdCallback ecmdCallback;
    private OnRenderFinishedListener renderFinishedListener;
    /**
     * Number of alert views that have not yet reported render finished; zero means the whole list
     * is done.
     */
    private int pendingCount;

    public EcmdCallback getEcmdCallback()
    {
        return ecmdCallback;
    }

    public OverrideListener<T> getOverrideListener()
    {
        return overrideListener;
    }

    public boolean hasPendingRender()
    {
        return pendingCount > 0;
    }

    /**
     * alerts must not be null, since its length is read at once. The render listener must already
     * be set to hear about an empty list.
     */
    public void setAlerts(T[] alerts)
    {
        this.overrideAlerts = alerts;
        pendingCount = overrideAlerts.length;
        overrideViews.clear();

        if (getChildCount() > 0)
        {
            removeAllViews();
        }

        // In case we're actually empty... we still want to call this logic
        if (pendingCount == 0 && renderFinishedListener != null)
        {
            // With no alerts, no child will ever call onOverrideViewRendered, so this is the only
            // point where the listener fires.
            renderFinishedListener.onRenderFinished(OverrideAlertListRenderView.this);
        }

        // Each alert adds two children, a title TextView and an OverrideAlertView. For three
        // alerts the layout holds six children and pendingCount starts at three.
        for (final T alert : overrideAlerts)
        {
            addOverrideView(alert);
        }

    }

    public void setEcmdCallback(EcmdCallback ecmdCallback)
    {
        this.ecmdCallback = ecmdCallback;
    }

    @Override
    public void setOnRenderFinishedListener(OnRenderFinishedListener listener)
    {
        this.renderFinishedListener = listener;
    }

    public final void setOverrideListener(OverrideListener<T> overrideListener)
    {
        this.overrideListener = overrideListener;
    }

    private void addOverrideView(final T alert)
    {
        // Start with the content
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textlayoutParams);
        textView.setTextSize(18);
        textView.setText(alert.getTitle());

        // The left padding adds alertIndent, the same size the alert view below uses as its
        // margin.
        int indent = textView.getContext().getResources().getDimensionPixelSize(OrdersDimenIds.alertIndent);
        int padding = textView.getContext().getResources().getDimensionPixelSize(OrdersDimenIds.alertTitlePadding);
        textView.setPadding(indent + padding, padding, padding, padding);
        textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(), OrdersColorIds.normalAlertStripe));
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), OrdersColorIds.alertTitleText));
        addView(textView);

        OverrideAlertView overrideListView = new OverrideAlertView(getContext(), true, false, null, ecmdCallback);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int indentation = getResources().getDimensionPixelSize(OrdersDimenIds.alertIndent);
        params.setMargins(indentation, indentation, indentation, indentation);
        overrideListView.setLayoutParams(params);
        // Registered before addView and setBody, so any finish reported during either one is still
        // counted.
        overrideListView.setOnRenderFinishedListener(new OnRenderFinishedListener()
        {
            @Override
            public void onRenderFinished(RenderView renderView)
            {
                onOverrideViewRendered();
            }
        });

        addView(overrideListView);
        overrideListView.setBody(alert.getBody());
        overrideListView.setStripeColor(ContextCompat.getColor(getContext(), OrdersColorIds.normalAlertStripe));
        overrideListView.setBackground(ContextCompat.getDrawable(getContext(), OrdersDrawableIds.overrideAlertBackground));
        // The listener is read at click time, so one set after setAlerts still receives clicks.
        // When none is set, the click is ignored.
        overrideListView.setOverrideViewOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OverrideListener<T> listener = getOverrideListener();

                if (listener != null)
                {
                    listener.onOverrideSelected(alert);
                }
            }
        });

        // Kept in the order the views were added, so getRequiredTextView can index it by alert
        // position.
        overrideViews.add(overrideListView);
    }

    private void onOverrideViewRendered()
    {
        // With three alerts, the third finish callback takes the count from 1 to 0 and schedules
        // the listener.
        pendingCount--;

        if (!hasPendingRender())
        {
            requestLayout();

            // The listener runs 100 ms later on the view's message queue, after the layout
            // request. It is read at that time, so a listener cleared in the meantime is not
            // called.
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (renderFinishedListener != null)
                    {
                        renderFinishedListener.onRenderFinished(OverrideAlertListRenderView.this);
                    }
                }
            }, 100);
        }
    }

    /**
     * position counts alerts, not child views, because overrideViews holds only the
     * OverrideAlertView of each alert.
     */
    public RequiredTextView getRequiredTextView(int position)
    {
        return overrideViews.get(position).getRequiredTextView();
    }
}
