/*
 * Lets a listener veto the opening or closing of a TrayLayout tray through the can- methods, and
 * hear once either has happened.
 */
package com.brivitra.clinical.controls.traylayout;

public interface TrayStateListener
{
    /**
     * Asks whether a tray may be opened
     */
    boolean canOpenTray(TrayLayout from);

    /**
     * Called when a tray is opened
     */
    void onTrayOpened(TrayLayout from);

    /**
     * Asks whether a tray may be closed
     */
    boolean canCloseTray(TrayLayout from);

    /**
     * Called when a tray is closed
     */
    void onTrayClosed(TrayLayout from);
}
