/*
 * The order screens' colours, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

/**
 * Holds R.color ids. The alert colours come in background and stripe pairs for the normal,
 * help-tip and prevents-sign kinds.
 */
public final class OrdersColorIds {
    private OrdersColorIds() {
    }

    public static final int alertTitleText = R.color.orders_alertTitleText;
    public static final int diagnosisAvailable = R.color.orders_diagnosisAvailable;
    public static final int diagnosisUnavailable = R.color.orders_diagnosisUnavailable;
    public static final int helpTipAlertBackground = R.color.orders_helpTipAlertBackground;
    public static final int helpTipAlertStripe = R.color.orders_helpTipAlertStripe;
    public static final int normalAlertBackground = R.color.orders_normalAlertBackground;
    public static final int normalAlertStripe = R.color.orders_normalAlertStripe;
    /**
     * Besides its background and stripe pair, the prevents-sign kind has its own title text
     * colour, preventsSignAlertTitleText, apart from alertTitleText.
     */
    public static final int preventsSignAlertBackground = R.color.orders_preventsSignAlertBackground;
    public static final int preventsSignAlertStripe = R.color.orders_preventsSignAlertStripe;
    public static final int preventsSignAlertTitleText = R.color.orders_preventsSignAlertTitleText;
    public static final int sign_step_done = R.color.orders_sign_step_done;
    /**
     * pharmacy_text and pharmacy_missing_text are separate colours, so text for a present pharmacy
     * and for a missing one can be styled apart.
     */
    public static final int pharmacy_text = R.color.orders_pharmacy_text;
    public static final int pharmacy_missing_text = R.color.orders_pharmacy_missing_text;
}
