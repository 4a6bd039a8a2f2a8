/*
 * Reads the vitals check info from its launch intent and shows VitalsCheckAlertFragment with it.
 * It closes with RESULT_OK or RESULT_CANCELED when the fragment reports save or cancel through its
 * Listener. Intents should come from factory.createIntent, which stores the info under the same
 * CheckInfo key read here.
 */
package com.brivitra.clinical.orders.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.android.Title;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.command.Vitals;
import com.brivitra.haiku.android.HaikuActivity;

import java.io.Serializable;

/**
 * Shows the alerts for a vitals check.
 * <p>
 * After the activity has completed, if the user saved,
 * <code>RESULT_OK</code> will be set. Otherwise, the user cancelled, and
 * <code>RESULT_CANCELED</code> will be set.
 */
public final class VitalsCheckAlertsActivity extends HaikuActivity
        implements VitalsCheckAlertFragment.Listener
{
    /**
     * The factory's constructor is private, so this shared instance is the only one.
     */
    public static final IntentFactory factory = new IntentFactory();

    @Override
    protected void onContentReady(Bundle savedInstanceState)
    {
        super.onContentReady(savedInstanceState);

        Serializable serializedCheckInfo = getIntent().getSerializableExtra("CheckInfo");
        // A missing extra and an extra of another type both become null here and fail the check
        // below.
        Vitals.CheckInfo checkInfo = (serializedCheckInfo instanceof Vitals.CheckInfo) ?
                (Vitals.CheckInfo)serializedCheckInfo :
                null;

        if (checkInfo == null)
        {
            throw new IllegalArgumentException(
                    "VitalsCheckAlertsActivity must be started with intent containing vitals check info");
        }

        // The check info reaches the fragment as its arguments through CheckInfoTransaction.
        showFragment(VitalsCheckAlertFragment.class, new CheckInfoTransaction(checkInfo));
    }

    @Override
    public void onSaved()
    {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCancelled()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public Title getTitleProvider()
    {
        // getTitleProvider hides the title, while getDefaultTitleProvider returns the text title;
        // which one applies is up to the base activity.
        return Title.HIDE;
    }

    @Override
    public Title getDefaultTitleProvider()
    {
        return new Title.Text(getString(OrderStrings.vitalsCheckAlertsTitle));
    }

    public static final class IntentFactory
    {
        private IntentFactory()
        {
        }

        public Intent createIntent(Context context, Vitals.CheckInfo checkInfo)
        {
            Intent intent = new Intent(context, VitalsCheckAlertsActivity.class);
            intent.putExtra("CheckInfo", checkInfo);
            return intent;
        }
    }
}
