/*
 * An alert the user may override: a title and an HTML body (OverrideAlertListRenderView lists them).
 */
package com.brivitra.clinical.orders.alert;

public interface OverrideAlert {
    String getTitle();

    String getBody();
}
