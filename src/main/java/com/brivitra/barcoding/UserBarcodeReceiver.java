/*
 * Receives the user a scanned badge barcode resolved to (user id and login id).
 */
package com.brivitra.barcoding;

public interface UserBarcodeReceiver {
    void onUserBarcodeReceived(String userID, String loginID);
}
