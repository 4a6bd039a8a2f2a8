/*
 * Carries one vitals check info into VitalsCheckAlertFragment, turning it into the fragment's
 * argument bundle when the screen transaction is applied.
 */
package com.brivitra.clinical.orders.alert;

import android.os.Bundle;

import com.brivitra.clinical.orders.command.Vitals;
import com.brivitra.haiku.android.infrastructure.dialogs.ScreenTransaction;

public final class CheckInfoTransaction implements ScreenTransaction.Action<VitalsCheckAlertFragment>
{
    /**
     * Set once by the package-private constructor and used only when apply runs.
     */
    final Vitals.CheckInfo info;

    CheckInfoTransaction(Vitals.CheckInfo checkInfo)
    {
        info = checkInfo;
    }

    @Override
    public void apply(ScreenTransaction<VitalsCheckAlertFragment> transaction)
    {
        Bundle arguments = VitalsCheckAlertFragment.Factory.newInstance(info);
        transaction.setContent(arguments);
    }
}
