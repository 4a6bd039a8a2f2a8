/*
 * The NFC tag scans recorded for an encounter, or the server's error message.
 */
package com.brivitra.haiku.resources.nfc;

import com.brivitra.switchboard.Entity;

import java.util.List;

public class NfcScanListEntity extends Entity {
    public List<NfcScanEntity> nfcScans;
    public String errorMessage;
}
