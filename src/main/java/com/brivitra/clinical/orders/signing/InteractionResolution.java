/*
 * How the user left the interactions screen: accepted them, cancelled (back), or quit the orders.
 */
package com.brivitra.clinical.orders.signing;

public enum InteractionResolution {
    AcceptAlerts,
    CancelAlerts,
    QuitAlerts
}
