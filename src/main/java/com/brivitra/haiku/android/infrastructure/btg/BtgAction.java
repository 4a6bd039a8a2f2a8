/*
 * What the user breaks the glass for; its name is sent with the break-the-glass check and request.
 */
package com.brivitra.haiku.android.infrastructure.btg;

public enum BtgAction {
    OpenChart,
    ViewMessage,
    ModifyChart
}
