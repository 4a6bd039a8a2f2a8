/*
 * One override alert: its striped HTML body and, when an override needs a reason, the reason field
 * under it (prefilled with the reason given, read-only if asked).
 */
package com.brivitra.clinical.orders.signing;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.orders.view.StripedRenderView;
import com.brivitra.haiku.android.infrastructure.view.EpicWebView;
import com.brivitra.haiku.android.infrastructure.view.OnRenderFinishedListener;
import com.brivitra.haiku.android.infrastructure.view.RenderView;
import com.brivitra.haiku.android.infrastructure.view.RequiredTextView;

/**
 * Stacks two children vertically: the striped HTML body first, then the reason field.
 */
public class OverrideAlertView extends LinearLayout implements RenderView {
    private final StripedRenderView body;
    private final RequiredTextView requiredTextView;

    public OverrideAlertView(Context context, boolean requiresReason, boolean readOnly, String reason,
                             EpicWebView.EcmdCallback ecmdCallback) {
        super(context);
        setOrientation(VERTICAL);
        body = new StripedRenderView(context, ecmdCallback);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        requiredTextView = new RequiredTextView(context);
        // A null reason leaves the field empty. Any other value, including "", is set as its text.
        if (reason != null) {
            requiredTextView.setText(reason);
        }
        // readOnly only disables editing. Whether the field shows is decided separately by
        // requiresReason.
        requiredTextView.setEnabled(!readOnly);
        // The field is created even when no reason is needed, so getRequiredTextView never returns
        // null. It is just GONE.
        requiredTextView.setVisibility(requiresReason ? VISIBLE : GONE);
        addView(requiredTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnRenderFinishedListener(OnRenderFinishedListener listener) {
        // Wraps the listener so it receives this OverrideAlertView rather than the inner
        // StripedRenderView. The listener must be non-null, since the wrapper calls it without a
        // check.
        body.setOnRenderFinishedListener(renderView -> listener.onRenderFinished(this));
    }

    public void setBody(String html) {
        body.setBody(html);
    }

    public void setStripeColor(int color) {
        body.setStripeColor(color);
    }

    /**
     * The click listener goes on the body only. Taps on the reason field do not trigger it.
     */
    public void setOverrideViewOnClickListener(OnClickListener listener) {
        body.setOnClickListener(listener);
    }

    public RequiredTextView getRequiredTextView() {
        return requiredTextView;
    }
}
