/*
 * Hosts an OrderingTypeReportFragment for one report identifier. createIntent stores the
 * identifier under the simple class name of OrderingTypeReportIdentifier, and
 * createFragmentArguments reads it back under the same key, so both must keep using that key.
 */
package com.brivitra.clinical.orders.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.clinical.orders.OrderingTypeReportFragment;
import com.brivitra.haiku.android.infrastructure.activities.ReportHostActivity;
import com.brivitra.haiku.resources.solberen.reports.OrderingTypeReportIdentifier;

public class OrderingTypeServerReportActivity extends ReportHostActivity<OrderingTypeReportFragment>
{
    public static Intent createIntent(Context context, OrderingTypeReportIdentifier reportIdentifier, int titleResId, CharSequence subtitle)
    {
        // The title resource and subtitle go to the base createIntent; only the identifier is
        // added here.
        Intent intent = createIntent(context, titleResId, subtitle, OrderingTypeServerReportActivity.class);
        intent.putExtra(OrderingTypeReportIdentifier.class.getSimpleName(), reportIdentifier);
        return intent;
    }

    @Override
    protected Class<OrderingTypeReportFragment> getFragmentClass()
    {
        return OrderingTypeReportFragment.class;
    }

    @Override
    protected Bundle createFragmentArguments(int savedInstanceState)
    {
        // Extras are read without a null check, so the activity must be started from an intent
        // built by createIntent. The int named savedInstanceState is passed through unchanged.
        OrderingTypeReportIdentifier reportIdentifier = (OrderingTypeReportIdentifier) getIntent().getExtras().getSerializable(OrderingTypeReportIdentifier.class.getSimpleName());
        return OrderingTypeReportFragment.createArguments(reportIdentifier, savedInstanceState);
    }
}
