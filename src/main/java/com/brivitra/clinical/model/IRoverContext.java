/*
 * What the patient workspace activity offers its feature screens: the sessions, the rx locks, the
 * side navigation, the patient tooltip and summary popup, and dismissing its open alerts.
 */
package com.brivitra.clinical.model;

import com.brivitra.haiku.android.text.TooltipBuilder;

public interface IRoverContext extends RoverSessionOwner, IRxKeepAliveRemover {

    void setSideNavigationEnabled(boolean enabled);

    void setSideNavigationVisible(boolean visible);

    void setPatientSummaryPopupEnabled(boolean enabled);

    void showTooltip(TooltipBuilder data);

    void hideTooltip();

    /**
     * @return true when no alert is left open, so the caller may go on.
     */
    boolean dismissAlerts();
}
