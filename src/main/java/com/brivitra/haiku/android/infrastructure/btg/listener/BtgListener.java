/*
 * An activity that opened a patient's chart through BtgManager.openChart: onChartRefresh once
 * access is granted, onBtgDismiss when it is refused, onBtgCancel when the user cancels,
 * onBtgError when a command fails.
 */
package com.brivitra.haiku.android.infrastructure.btg.listener;

import com.brivitra.communication.CommandError;

public interface BtgListener {
    void onChartRefresh();

    void onBtgDismiss();

    void onBtgCancel();

    void onBtgError(CommandError error);
}
