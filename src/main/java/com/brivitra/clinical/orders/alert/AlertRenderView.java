/*
 * Shows one Alert as a striped block whose stripe and background colors depend on its type and on
 * whether it prevents signing. setAlert ignores a repeat of the current alert and only reports
 * render finished. Otherwise it picks the colors and hands the body to StripedRenderView.
 */
package com.brivitra.clinical.orders.alert;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.brivitra.clinical.orders.OrdersColorIds;
import com.brivitra.clinical.orders.model.Alert;
import com.brivitra.clinical.orders.view.StripedRenderView;
import com.brivitra.haiku.android.infrastructure.view.EpicWebView.EcmdCallback;

public final class AlertRenderView extends StripedRenderView
{
    public AlertRenderView(Context context, EcmdCallback ecmdHandler)
    {
        super(context, ecmdHandler);
    }

    /**
     * The alert last applied, kept so setAlert can detect repeats.
     */
    private Alert alert;

    protected int getHelpTipAlertBackgroundColor()
    {
        return ContextCompat.getColor(getContext(), OrdersColorIds.helpTipAlertBackground);
    }

    protected int getHelpTipAlertStripeColor()
    {
        return ContextCompat.getColor(getContext(), OrdersColorIds.helpTipAlertStripe);
    }

    protected int getNormalAlertBackgroundColor()
    {
        return ContextCompat.getColor(getContext(), OrdersColorIds.normalAlertBackground);
    }

    protected int getNormalAlertStripeColor()
    {
        return ContextCompat.getColor(getContext(), OrdersColorIds.normalAlertStripe);
    }

    protected int getPreventsSignAlertBackgroundColor()
    {
        return ContextCompat.getColor(getContext(), OrdersColorIds.preventsSignAlertBackground);
    }

    protected int getPreventsSignAlertStripeColor()
    {
        return ContextCompat.getColor(getContext(), OrdersColorIds.preventsSignAlertStripe);
    }

    public void setAlert(Alert alert)
    {
        // A repeat of the same alert still notifies the render-finished listener, so a parent
        // counting finish callbacks is not left waiting. The colors and body stay as they are.
        if (this.alert != null && this.alert.equals(alert))
        {
            if(getOnRenderFinishedListener() != null)
            {
                getOnRenderFinishedListener().onRenderFinished(AlertRenderView.this);
            }
            return;
        }

        this.alert = alert;

        int stripeColor;
        int backgroundColor;
        // Alert type 12 is shown with the help tip colors
        if (alert.getAlertType() == 12)
        {
            stripeColor = getHelpTipAlertStripeColor();
            backgroundColor = getHelpTipAlertBackgroundColor();
        }
        else
        {
            // For any type other than 12, getPreventsSign picks both colors together, so the
            // stripe and background always come from the same set.
            stripeColor =
                    alert.getPreventsSign() ?
                            getPreventsSignAlertStripeColor() :
                            getNormalAlertStripeColor();

            backgroundColor =
                    alert.getPreventsSign() ?
                            getPreventsSignAlertBackgroundColor() :
                            getNormalAlertBackgroundColor();
        }

        // Every multiplication sign in the body becomes its numeric HTML character reference
        // before the body is set.
        String body = alert.getBody().replaceAll("×", "&#215;");

        setStripeColor(stripeColor);
        setContentBackgroundColor(backgroundColor);
        setBody(body);
    }
}
