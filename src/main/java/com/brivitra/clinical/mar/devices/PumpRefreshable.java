/*
 * Child screens implement this to reload content after the app goes to the background.
 */
package com.brivitra.clinical.mar.devices;

public interface PumpRefreshable {
    void refreshContent();
}
