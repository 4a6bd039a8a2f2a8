/*
 * Static helpers shared by the NFC screens. They build and read the single-record NDEF message
 * that carries a tag UUID, decide whether the app may act (connected or offline), check whether
 * NFC hardware is on, and decide whether tags are locked after writing. createUuidMessage and
 * readTagUuid form a pair: the first stores the string's bytes as the payload of an external-type
 * record, and the second turns the first payload back into a String.
 */
package com.brivitra.nfc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Parcelable;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicHostActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

/**
 * Utility class for convenient nfc msg creation, context accessibility, and android nfc
 * hardware settings.
 *
 */
public class NfcUtils {

    /**
     * Creates an NDEF message as an external type record of the "com.brivitra.nfc" domain.
     * @param key - The type for the record.
     * @param value - The payload for the record.
     * @return A {@link NdefMessage} containing the specified key and value.
     */
    public static NdefMessage createUuidMessage(String key,String value){
        // getBytes uses the platform default charset, as does the new String(...) in readTagUuid,
        // so the round trip matches on the same device.
        NdefRecord record = NdefRecord.createExternal("com.brivitra.nfc", key, value.getBytes());
        return new NdefMessage(record);
    }

    /**
     * Reads the uuid value from a nfc tag, if its present.
     * @param intent
     * @return The payload of the first record of the first NDEF message, or null
     */
    public static String readTagUuid(Intent intent){
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage ndef = null;

        if(rawMsgs != null){
            // Only the first message and its first record are read. If that record holds something
            // else, its payload is still returned as a string and simply matches no assigned UUID.
            ndef = (NdefMessage)rawMsgs[0];

            if(ndef != null){
                return new String(ndef.getRecords()[0].getPayload());
            }
        }

        return null;
    }
	
	private static boolean hasNetworkConnection(EpicApplication application) {
		// If the application supplies no connection object, the device network state is not
		// checked and the result is false.
		if (application == null || application.getEpicConnection() == null) {
			return false;
		} else {
			ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) return false;
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, which also counts as
			// not connected.
			return activeNetwork != null && activeNetwork.isConnected();
		}
	}

	/**
	 * Determines if the application of an activity is ready for action, that is
	 * connected to a network or used in an offline state.
	 * @param activity - The activity to check.
	 * @return -  true if connected or if offline.
	 */
	public static boolean isActivityReady(EpicHostActivity activity) {
		if (activity == null) return false;
		
		return isAppReady((EpicApplication)activity.getApplication());
	}
	
	/**
	 * Determines if the application is ready for action, that is
	 * connected to a network or used in an offline state.
	 * @param application - The application making the request.
	 * @return -  true if connected or if offline.
	 */
	public static boolean isAppReady(EpicApplication application) {
		if (application == null) return false;
		
		// isOffline requires the application to be a HaikuApplication. Any other application type
		// throws ClassCastException here.
		return (hasNetworkConnection(application) || ((HaikuApplication)application).isOffline());
	}

    /**
     * Determine if nfc is enabled on the hardware.
     * @param context
     * @return True if nfc is turned on.
     */
    public static boolean isNfcEnabled(Context context) {
        if (context == null) return false;

        NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        if (nfcManager == null) return false;

        NfcAdapter adapter = nfcManager.getDefaultAdapter();
        // Devices without NFC hardware have no adapter and report false.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Unless the Prerelease security point is enabled, nfc tags are written as read only.
     * @param activity
     */
    public static boolean isReadOnlyMode(EpicHostActivity activity) {
        // Any access level other than Enabled selects read-only mode. getEpicSettings() must be
        // non-null here.
        return activity.getEpicSettings().getAccessibility(HaikuSecurityPoint.Prerelease) != AccessLevel.Enabled;
    }
}
