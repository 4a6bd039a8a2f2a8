/*
 * Callbacks through which the tag assigner and scan reporter report messages and load completion,
 * and ask for the current location.
 */
package com.brivitra.nfc;

import android.location.Location;

/**
 * Interface for handling messages from the NFC package.
 *
 */
public interface NfcEventListener {
    public void showMessage(String m);
    public void onScansLoaded();
    public void onAssignmentsLoaded();
    public Location getLocation();
	public void showErrorDialog(String title, String message);
}
