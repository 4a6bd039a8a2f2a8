/*
 * Contract for an action's enabled state, label and click handling.
 */
package com.brivitra.clinical.mar;

import android.view.View;

public interface MarActionHandler {
    boolean isActionEnabled();
    String getActionLabel();
    void onActionClick(View sender);
}
