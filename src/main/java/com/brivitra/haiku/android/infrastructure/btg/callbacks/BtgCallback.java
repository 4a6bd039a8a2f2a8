/*
 * A command runner that asked for access to a patient's record (BtgManager.checkAccess) and hears
 * that it was granted.
 */
package com.brivitra.haiku.android.infrastructure.btg.callbacks;

public interface BtgCallback {
    void onBtgComplete();
}
